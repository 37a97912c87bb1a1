/*
 * Only the token can be read back; expires_in has no getter.
 */
package com.belmetro.wx.bean;

/**
 * WeChat access token reply (Gson: field names are the JSON keys).
 */
public class TokenBean {
	private String access_token;
	private int expires_in;

	public String getAccess_token() {
		return access_token;
	}
}
