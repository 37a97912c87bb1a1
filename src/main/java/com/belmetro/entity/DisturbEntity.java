/*
 * Serializable pair of start and end time strings, with a readable toString.
 */
package com.belmetro.entity;

import java.io.Serializable;

/**
 * Times as "HH:00".
 */
public class DisturbEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both ends are plain strings. Nothing here checks their format or that the start comes before
	 * the end, so an end earlier than the start is stored as given.
	 */
	private String startTime;
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "DisturbEntity [startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}
