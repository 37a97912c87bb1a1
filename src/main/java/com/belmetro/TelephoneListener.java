/*
 * Callback contract that takes a TelephonyManager and returns one.
 */
package com.belmetro;

import android.telephony.TelephonyManager;

public interface TelephoneListener {
	/**
	 * 获取电话回调事件
	 * @param recvTel
	 */
	public TelephonyManager GetTelephone(TelephonyManager recvTel);
}
