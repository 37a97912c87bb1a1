/*
 * Serializable record of one sleep segment as three ints, with getters, setters and a toString.
 * Nothing here checks the values against the meanings described above.
 */
package com.belmetro.entity;

import java.io.Serializable;

/**
 * action_time in minutes (above 1440 is the next day); action_type 1 deep, 2 light, 3 awake (33/34 fall asleep / wake markers); action_long in minutes.
 */
public class SleepStatusObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Times on the next day continue past 1440. For example, 90 minutes after the next midnight is
	 * stored as 1440 + 90 = 1530.
	 */
	private int action_time;
	private int action_type;
	private int action_long;

	public int getAction_time() {
		return action_time;
	}

	public void setAction_time(int action_time) {
		this.action_time = action_time;
	}

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}

	public int getAction_long() {
		return action_long;
	}

	public void setAction_long(int action_long) {
		this.action_long = action_long;
	}

	@Override
	public String toString() {
		return "SleepStatusObject [action_time=" + action_time + ", action_type=" + action_type + ", action_long=" + action_long + "]";
	}
}
