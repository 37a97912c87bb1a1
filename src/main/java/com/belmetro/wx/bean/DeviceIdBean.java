/*
 * Only deviceid can be read back; qrticket has no getter.
 */
package com.belmetro.wx.bean;

/**
 * WeChat getqrcode reply (Gson: field names are the JSON keys).
 */
public class DeviceIdBean {
	private String deviceid;
	private String qrticket;

	public String getDeviceid() {
		return deviceid;
	}
}
