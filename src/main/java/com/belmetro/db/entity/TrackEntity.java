/*
 * Serializable holder for one location sample: a date string, a time value, latitude, longitude, a
 * location model code and a sync flag, with plain getters and setters and a toString that lists
 * every field.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class TrackEntity implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long track_ID;
	private String track_date;
	private long track_time;
	private double latitude;
	private double longitude;
	private int locationModel;
	/**
	 * Starts at 0 for every new instance, and only setSync changes it.
	 */
	private int sync=0;

	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}
	public String getTrack_date() {
		return track_date;
	}
	public void setTrack_date(String track_date) {
		this.track_date = track_date;
	}
	public long getTrack_time() {
		return track_time;
	}
	public void setTrack_time(long track_time) {
		this.track_time = track_time;
	}
	public long getTrack_ID() {
		return track_ID;
	}
	public void setTrack_ID(long track_ID) {
		this.track_ID = track_ID;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getLocationModel() {
		return locationModel;
	}
	public void setLocationModel(int locationModel) {
		this.locationModel = locationModel;
	}
	@Override
	public String toString() {
		return "TrackEntity [track_ID=" + track_ID + ", track_date="
				+ track_date + ", track_time=" + track_time + ", latitude="
				+ latitude + ", longitude=" + longitude + ", locationModel="
				+ locationModel + ", sync=" + sync + "]";
	}

}
