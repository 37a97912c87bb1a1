/*
 * Checks the configured locale's language code; endsWith matches "zh" whatever the region.
 */
package com.brinomex.utils;

import android.content.Context;

import java.util.Locale;

public class AppManager {
	/**
	 * 当前系统语言是否为中文
	 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("zh");
	}
}
