/*
 * Request body built by setters only; with no getters, its values leave the object only through
 * serialisation, with device_list nesting DeviceListBean entries.
 */
package com.belmetro.wx.bean;

import java.util.List;

/**
 * WeChat authorize_device request body (Gson: field names are the JSON keys).
 */
public class DataBean {
	private String device_num;
	private List<DeviceListBean> device_list;
	private String op_type;

	public void setDevice_num(String device_num) {
		this.device_num = device_num;
	}

	public void setDevice_list(List<DeviceListBean> device_list) {
		this.device_list = device_list;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}
}
