/*
 * Serializable record of one heart-rate reading: its value, status, time and date, the owning
 * account, a row id and a sync flag. It only holds these values for other code to fill and read,
 * and toString lists all six fields plus sync.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class RateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 心跳率值
	 */
	private int rate_value;
	/**
	 * 状态 0:一般状态、1：运动中
	 */
	private int rate_status;
	/**
	 * rate时间 
	 */
	private long rate_time;
	/**
	 * 日期
	 */
	private String rate_date;
	/**
	 * 用户注册账号
	 */
	private String userAccount;

	/**
	 * Stays 0 until setRate_Id is called. Nothing in this class assigns it.
	 */
	private long rate_Id;
	/**
	 * 是否同步状态
	 */
	private int sync=0; 
	
	
	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}
	public long getRate_Id() {
		return rate_Id;
	}
	public long getRate_time() {
		return rate_time;
	}
	public void setRate_time(long rate_time) {
		this.rate_time = rate_time;
	}
	public void setRate_Id(long rate_Id) {
		this.rate_Id = rate_Id;
	}
	public String getRate_date() {
		return rate_date;
	}
	public void setRate_date(String rate_date) {
		this.rate_date = rate_date;
	}
	public int getRate_status() {
		return rate_status;
	}
	public void setRate_status(int rate_status) {
		this.rate_status = rate_status;
	}
	/**
	 * These two constants give names to the rate_status values 0 and 1. Being static but not
	 * final, they can be reassigned at run time, so comparisons against them rely on no code doing
	 * that.
	 */
	public static int STATUS_NORMAL = 0;
	public static int STATUS_EXERCISE =1;
	
	public int getRate_value() {
		return rate_value;
	}
	public void setRate_value(int rate_value) {
		this.rate_value = rate_value;
	}
	
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	
	@Override
	public String toString() {
		return "RateEntity [userAccount=" + userAccount + ", rate_Id="
				+ rate_Id + ", rate_time=" + rate_time + ", rate_date="
				+ rate_date + ", rate_status=" + rate_status + ", rate_value="
				+ rate_value + ", sync=" + sync + "]";
	}
	
}
