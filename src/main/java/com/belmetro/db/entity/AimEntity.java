/*
 * Holds one account's goal values (distance, calories, steps and sleep length) as a plain
 * Serializable value object. Its fields are public, so code can read and write them directly as
 * well as through the accessors.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * One account's goals: each instance holds its own values, and they are written when the object
 * is serialized.
 */
public class AimEntity implements Serializable {
	/**
	 * Fixed at 1. Changing it makes objects serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	public String account;
	public String id;
	public float distance;
	public float calories;
	public int steps;
	public float sleeplong;
	/**
	 * Only exposes the constant. It is not part of the Serializable contract and has no effect on
	 * serialization.
	 */
	public long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getCalories() {
		return calories;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public float getSleeplong() {
		return sleeplong;
	}
	public void setSleeplong(float sleeplong) {
		this.sleeplong = sleeplong;
	}

}
