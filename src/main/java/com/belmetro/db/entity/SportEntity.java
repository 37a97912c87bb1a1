/*
 * Serializable record of one sport entry: the owning account and device MAC address, a date
 * string, distance and total distance, duration, an offset, average and top speed, calories,
 * steps, a type, a sync flag and a row id. It only stores these values through getters and
 * setters, and toString prints all fourteen fields.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class SportEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Declared before the fields, but it still reads every one of them, because Java resolves
	 * fields at class level no matter where they are declared.
	 */
	@Override
	public String toString() {
		return "SportEntity [userAccount=" + userAccount + ", macAddress="
				+ macAddress + ", countDate=" + countDate + ", distance="
				+ distance + ", sportTime=" + sportTime + ", OffSet=" + OffSet
				+ ", speedAvg=" + speedAvg + ", speedMax=" + speedMax
				+ ", calorie=" + calorie + ", totalDis=" + totalDis
				+ ", steps=" + steps + ", sprot_type=" + sprot_type
				+ ", sync=" + sync + ", sport_id=" + sport_id + "]";
	}

	private String userAccount;
	private String macAddress;
	private String countDate;
	/**
	 * distance and totalDis are two separate fields, and no method here keeps them in step.
	 */
	private float distance;
	private int sportTime;
	private int OffSet;
	private float speedAvg;
	private float speedMax;
	/**
	 * These explicit "= 0" initializers give the same value Java assigns by default, so calorie,
	 * totalDis, steps and sync start at zero either way.
	 */
	private float calorie = 0;
	private float totalDis = 0;
	private int steps = 0;
	private int sprot_type;
	private int sync = 0;
	/**
	 * Stays 0 until setSport_id is called.
	 */
	private long sport_id;

	public long getSport_id() {
		return sport_id;
	}
	public void setSport_id(long sport_id) {
		this.sport_id = sport_id;
	}
	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getOffSet() {
		return OffSet;
	}

	/**
	 * The field is OffSet and the parameter is offSet, and the names differ only in case, so the
	 * assignment reaches the field without "this.".
	 */
	public void setOffSet(int offSet) {
		OffSet = offSet;
	}

	public String getCountDate() {
		return countDate;
	}

	public void setCountDate(String countDate) {
		this.countDate = countDate;
	}

	public int getSprot_type() {
		return sprot_type;
	}

	public void setSprot_type(int sprot_type) {
		this.sprot_type = sprot_type;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getSportTime() {
		return sportTime;
	}

	public void setSportTime(int sportTime) {
		this.sportTime = sportTime;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getSpeedAvg() {
		return speedAvg;
	}

	public void setSpeedAvg(float speedAvg) {
		this.speedAvg = speedAvg;
	}

	public float getSpeedMax() {
		return speedMax;
	}

	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public float getTotalDis() {
		return totalDis;
	}

	/**
	 * Stores the value as given. Nothing here checks it against distance or requires it to be
	 * non-negative.
	 */
	public void setTotalDis(float totalDis) {
		this.totalDis = totalDis;
	}

}
