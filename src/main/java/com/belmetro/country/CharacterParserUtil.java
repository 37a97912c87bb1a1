/*
 * Converts text to lowercase Latin sort keys using the ICU Han-Latin and Latin-ASCII transforms
 * when the system provides them.
 */
package com.belmetro.country;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音 (用于国家名排序), 非汉字原样保留.
 */
public class CharacterParserUtil {
	private Transliterator transliterator;

	public CharacterParserUtil() {
		// android.icu Transliterator is used only from API 29. On older systems transliterator
		// stays null, and getSelling only lowercases the input.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
	}

	/**
	 * 取得整句的拼音 (小写, 无声调)
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return null;
		}
		String selling = transliterator != null ? transliterator.transliterate(chs) : chs;
		return selling.toLowerCase();
	}
}
