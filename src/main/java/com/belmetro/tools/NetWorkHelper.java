/*
 * Forwards the connectivity check unchanged to NetWorkManager.isNetworkAvailable, so both always
 * give the same answer.
 */
package com.belmetro.tools;

import android.content.Context;

import com.brinomex.utils.NetWorkManager;

public class NetWorkHelper {
	/**
	 * 判断是否有可用的网络连接 (同 NetWorkManager)
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkManager.isNetworkAvailable(context);
	}
}
