/*
 * Serializable user profile record with getters and setters. It starts with hight at 0 and unit at
 * -1, and the other fields keep Java defaults until they are set.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	/**
	 * The users table column is not null, so it starts empty.
	 */
	private String client_id = "";
	private String nickName;
	/**
	 * hight is a boxed Integer. setHight(null) is accepted, and unboxing that null later throws
	 * NullPointerException.
	 */
	private Integer hight = 0;
	private float weight;
	private int sex;
	private int age;
	private String header_url;
	private String address;
	/**
	 * 0 metric, 1 imperial; -1 means not set (the app unit is used then). Not stored in the DB.
	 */
	private int unit = -1;
	/**
	 * aim_steps has a getter but no setter in this class, so a newly created object reports 0.
	 */
	private int aim_steps;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getHight() {
		return hight;
	}

	public void setHight(Integer hight) {
		this.hight = hight;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getAim_steps() {
		return aim_steps;
	}
}
