/*
 * Serializable bean of seven String fields, each starting as a fixed lowercase label, such as
 * "sleep_date" or "sync_status". The setters overwrite those labels, and no method reads or
 * transforms them.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class SleepSync implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each field starts with a literal value instead of null. Several defaults differ from their
	 * field names: MacAddress starts as "mac_Address" and Sync as "sync_status".
	 */
	private String Sleep_date="sleep_date";
	private String Action_time="action_time";
	private String Insert_time="insert_time";
	private String Time_type="time_type";
	private String User_account= "user_account";
	private String MacAddress = "mac_Address";
	private String Sync= "sync_status";
	public String getSleep_date() {
		return Sleep_date;
	}
	public void setSleep_date(String sleep_date) {
		// Field names are capitalized and the parameters are not, so a plain assignment sets the
		// field without "this.". The other setters here work the same way.
		Sleep_date = sleep_date;
	}
	public String getAction_time() {
		return Action_time;
	}
	public void setAction_time(String action_time) {
		Action_time = action_time;
	}
	public String getInsert_time() {
		return Insert_time;
	}
	public void setInsert_time(String insert_time) {
		Insert_time = insert_time;
	}
	public String getTime_type() {
		return Time_type;
	}
	public void setTime_type(String time_type) {
		Time_type = time_type;
	}
	public String getUser_account() {
		return User_account;
	}
	public void setUser_account(String user_account) {
		User_account = user_account;
	}
	public String getMacAddress() {
		return MacAddress;
	}
	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}
	public String getSync() {
		return Sync;
	}
	public void setSync(String sync) {
		Sync = sync;
	}
	
}
