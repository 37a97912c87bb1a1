package com.belmetro.country;

/**
 * Country entry extended with a group letter, assigned after construction, that drives sorting and
 * list headers.
 */
public class CountrySortModel extends CountryModel {
	//显示数据拼音的首字母
	public String sortLetters;

	public CountrySortModel(String name, String number, String countrySortKey) {
		super(name, number, countrySortKey);
	}
}
