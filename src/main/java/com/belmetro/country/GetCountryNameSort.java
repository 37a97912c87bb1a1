/*
 * Stateless helpers for the country list: one picks a group letter from a key, and the other
 * filters entries by dialing code or by name prefix. search returns a new list and leaves the
 * input list unchanged.
 */
package com.belmetro.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetCountryNameSort {

	/**
	 * 排序字母: 首字符为字母时返回其大写, 否则返回 null
	 */
	public String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		}
		// Locale.ENGLISH keeps the uppercasing stable; in a Turkish locale, i would not become I.
		String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
		if (letter.matches("[A-Z]")) {
			return letter;
		}
		return null;
	}

	/**
	 * 按区号查找国家 ("+86" 或 "86"), 不是数字时按名称/拼音开头查找
	 */
	public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
		ArrayList<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
		// Removes +, hyphens and whitespace, so "+86", "86" and "8 6" all become "86". The result
		// then matches only an identical stored code.
		String key = str.replace("+", "").replaceAll("\\-|\\s", "");
		if (key.matches("[0-9]+")) {
			for (CountrySortModel model : list) {
				if (model.simpleCountryNumber != null && model.simpleCountryNumber.replace("+", "").equals(key)) {
					filterList.add(model);
				}
			}
		} else {
			// Name search uses the original text, trimmed, rather than key, so a query with inner
			// spaces such as "new z" still matches a name starting that way.
			String lower = str.trim().toLowerCase(Locale.ENGLISH);
			for (CountrySortModel model : list) {
				if (model.countryName.toLowerCase(Locale.ENGLISH).startsWith(lower)
						|| (model.countrySortKey != null && model.countrySortKey.startsWith(lower))) {
					filterList.add(model);
				}
			}
		}
		return filterList;
	}
}
