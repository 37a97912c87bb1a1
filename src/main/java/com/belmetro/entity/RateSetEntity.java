/*
 * Serializable settings record that holds an open flag, a start hour, an end hour and a period,
 * each as a single byte, with getters, setters and a toString.
 */
package com.belmetro.entity;

import java.io.Serializable;

public class RateSetEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte open;
	/**
	 * Java bytes are signed, so values above 127 read back as negatives; hour values up to 23 fit
	 * unchanged.
	 */
	private byte start_hour;
	private byte end_hour;
	private byte periodTime;

	public byte getOpen() {
		return open;
	}

	public void setOpen(byte open) {
		this.open = open;
	}

	public byte getStart_hour() {
		return start_hour;
	}

	public void setStart_hour(byte start_hour) {
		this.start_hour = start_hour;
	}

	public byte getEnd_hour() {
		return end_hour;
	}

	public void setEnd_hour(byte end_hour) {
		this.end_hour = end_hour;
	}

	public byte getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(byte periodTime) {
		this.periodTime = periodTime;
	}

	@Override
	public String toString() {
		// The byte fields print as signed decimal numbers.
		return "RateSetEntity [open=" + open + ", start_hour=" + start_hour + ", end_hour=" + end_hour + ", periodTime=" + periodTime + "]";
	}
}
