/*
 * Serializable alarm record with one int flag per weekday, a separate repeat int, an open/close
 * flag, a date, a time string, an owning account and a MAC address. Each field has a plain getter
 * and setter.
 */
package com.belmetro.entity;

import java.io.Serializable;

public class ClockEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * _id is an int key, and a newly created object starts with 0.
	 */
	private int _id;
	private String account;
	private String clockName;
	private String clock_time;
	private int openOrClose;
	/**
	 * The seven weekday fields are independent ints. Nothing here keeps them in step with repeat,
	 * so code that changes one must also update the other.
	 */
	private int mon_day;
	private int tues_day;
	private int wes_day;
	private int thur_day;
	private int frid_day;
	private int sta_day;
	private int sun_day;
	/**
	 * year, month and day are separate ints with no range checks in this class.
	 */
	private int year;
	private int month;
	private int day;
	private int repeat;
	private String macAddress;
	private int sync;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClockName() {
		return clockName;
	}

	public void setClockName(String clockName) {
		this.clockName = clockName;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public int getOpenOrClose() {
		return openOrClose;
	}

	public void setOpenOrClose(int openOrClose) {
		this.openOrClose = openOrClose;
	}

	public int getMon_day() {
		return mon_day;
	}

	public void setMon_day(int mon_day) {
		this.mon_day = mon_day;
	}

	public int getTues_day() {
		return tues_day;
	}

	public void setTues_day(int tues_day) {
		this.tues_day = tues_day;
	}

	public int getWes_day() {
		return wes_day;
	}

	public void setWes_day(int wes_day) {
		this.wes_day = wes_day;
	}

	public int getThur_day() {
		return thur_day;
	}

	public void setThur_day(int thur_day) {
		this.thur_day = thur_day;
	}

	public int getFrid_day() {
		return frid_day;
	}

	public void setFrid_day(int frid_day) {
		this.frid_day = frid_day;
	}

	public int getSta_day() {
		return sta_day;
	}

	public void setSta_day(int sta_day) {
		this.sta_day = sta_day;
	}

	public int getSun_day() {
		return sun_day;
	}

	public void setSun_day(int sun_day) {
		this.sun_day = sun_day;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}
}
