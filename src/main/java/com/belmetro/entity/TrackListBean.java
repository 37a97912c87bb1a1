/*
 * Summary of one track with every value held as text. Callers format numbers before setting them
 * and must parse them back to do arithmetic.
 */
package com.belmetro.entity;

public class TrackListBean {
	private String date;
	/**
	 * distance and speed are Strings, so sorting them compares text: "10" sorts before "9".
	 */
	private String distance;
	private String speed;
	private String start_time;
	private String end_time;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
