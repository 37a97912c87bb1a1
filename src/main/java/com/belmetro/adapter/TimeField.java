/*
 * Serializable value holder. Its public fields can be set directly or through the setters, and
 * nothing checks them, so values cast into the byte fields wrap outside the range -128 to 127.
 */
package com.belmetro.adapter;

import java.io.Serializable;

/**
 * One alarm (or long-sit period) as sent to the watch: date, time, id and the repeat bit mask
 * (bit i = weekday i, Monday first). tag is the alarm name. The week dialog also uses it as a
 * row: week label, id = row index and checked state.
 */
public class TimeField implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte year;
	public byte month;
	public byte day;
	public byte hour;
	/**
	 * The minute field and its setter keep the spelling mintue.
	 */
	public byte mintue;
	public byte id;
	public int repeat;
	public String tag;
	private String week;
	private boolean checked;

	public void setYear(byte year) {
		this.year = year;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMintue(byte mintue) {
		this.mintue = mintue;
	}

	/**
	 * repeat is an int but this setter takes a byte, so the value is sign-extended: (byte) 0x80 is
	 * stored as -128, not 128.
	 */
	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public byte getId() {
		return id;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeek() {
		return week;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
}
