/*
 * Log wrappers: the one-argument forms use the fixed tag and the two-argument forms use the
 * caller's tag; verbose exists only with the fixed tag.
 */
package com.brinomex.utils;

import android.util.Log;

/**
 * 日志工具, 统一的TAG
 */
public final class L {
	private static final String TAG = "SmaWatch";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
