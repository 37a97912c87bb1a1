/*
 * Serializable record of sleep data for one account and device MAC address. It holds a mode, a
 * type, durations for several sleep phases, a date string, an action-time string, an id and a sync
 * flag. Static int constants name small state values, and static getters return some of them. The
 * class only stores values and computes nothing.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class SleepEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userAccount;
	private String macAddress;
	private int sleep_model;
	private int sleep_type;
	/**
	 * up_number, sleep_id and sync all start at zero on a new object. They change only through
	 * their setters.
	 */
	private int up_number = 0;
	private long sleep_id = 0l;
	private int sync = 0;
	public int getSleep_model() {
		return sleep_model;
	}

	public void setSleep_model(int sleep_model) {
		this.sleep_model = sleep_model;
	}

	public int getSleep_type() {
		return sleep_type;
	}

	public void setSleep_type(int sleep_type) {
		this.sleep_type = sleep_type;
	}

	public int getUp_number() {
		return up_number;
	}

	public void setUp_number(int up_number) {
		this.up_number = up_number;
	}

	public long getSleep_id() {
		return sleep_id;
	}

	public void setSleep_id(long sleep_id) {
		this.sleep_id = sleep_id;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Each of these static getters returns a constant declared further down, so it always gives
	 * the same number. getDeepsleep returns 1, as getFallsleep does.
	 */
	public static int getDeepsleep() {
		return deepSleep;
	}

	public static int getTintsleep() {
		return tintSleep;
	}

	public static int getNotsleep() {
		return notSleep;
	}

	public static int getWakeup() {
		return wakeUp;
	}

	public static int getFallsleep() {
		return fallSleep;
	}

	private long deep_time;// 深睡时间PHS
	private long tint_time;// 浅睡时间PHS
	private long weakup_time;// 醒来时间PHS ;
	/**
	 * Unlike the fields around it, it has no note, and it is read and written only through its own
	 * getter and setter.
	 */
	private long fallsleep_time;
	private long clear_time;// 清醒时间PHS;

	/**
	 * The numbers repeat across groups. notSetSleep/isSetSleep, wakeUp/fallSleep and
	 * deepSleep/tintSleep/notSleep each reuse 0 and 1, so a value such as 1 means something only
	 * next to the field it is compared against.
	 */
	public static final int notSetSleep = 0;
	public static final int isSetSleep = 1;
	public static final int fallSleep = 1;
	public static final int wakeUp = 0;
	public static final int deepSleep = 1;
	public static final int tintSleep = 2;
	public static final int notSleep = 3;

	/**
	 * sleep_date starts as "" and not null, so code can call string methods on it before a setter
	 * runs. actionTime starts as null.
	 */
	private String sleep_date ="";
	private String actionTime;

	public long getDeep_time() {
		return deep_time;
	}

	public void setDeep_time(long deep_time) {
		this.deep_time = deep_time;
	}

	public long getTint_time() {
		return tint_time;
	}

	public void setTint_time(long tint_time) {
		this.tint_time = tint_time;
	}

	public long getWeakup_time() {
		return weakup_time;
	}

	public void setWeakup_time(long weakup_time) {
		this.weakup_time = weakup_time;
	}

	public long getFallsleep_time() {
		return fallsleep_time;
	}

	public void setFallsleep_time(long fallsleep_time) {
		this.fallsleep_time = fallsleep_time;
	}

	public long getClear_time() {
		return clear_time;
	}

	public void setClear_time(long clear_time) {
		this.clear_time = clear_time;
	}

	public String getSleep_date() {
		return sleep_date;
	}

	public void setSleep_date(String sleep_date) {
		this.sleep_date = sleep_date;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	@Override
	public String toString() {
		// Prints only sleep_model, sleep_type, sleep_date, actionTime and sleep_id. The phase
		// times, account, MAC address, up_number and sync are left out.
		return "SleepEntity [sleep_model=" + sleep_model + ", sleep_type="
				+ sleep_type + ", sleep_date=" + sleep_date + ", actionTime="
				+ actionTime + ", sleep_id=" + sleep_id + "]";
	}

}
