package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * All fields are static, so every AimEntity shares one set of values and any setter changes them
 * for all instances. Static fields are not written when the object is serialized.
 */
public class AimEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String account;
	public static String id;
	public static float distance;
	public static float calories;
	public static int steps;
	public static float sleeplong;
	public long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		AimEntity.account = account;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		AimEntity.id = id;
	}

	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		AimEntity.distance = distance;
	}
	public float getCalories() {
		return calories;
	}
	public void setCalories(float calories) {
		AimEntity.calories = calories;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		AimEntity.steps = steps;
	}
	public float getSleeplong() {
		return sleeplong;
	}
	public void setSleeplong(float sleeplong) {
		AimEntity.sleeplong = sleeplong;
	}

}
