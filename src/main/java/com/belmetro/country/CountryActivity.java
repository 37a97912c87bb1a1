/*
 * Builds the country list once in onCreate from a string array. Each entry gets a Latin sort key
 * and an uppercase group letter, and the list is sorted. An inner adapter then displays that same
 * list. A tap returns the entry's name and number as the activity result; the back icon finishes
 * without a result. The adapter and the click handler both index mAllCountryList by position, so
 * the list must be sorted before the adapter is attached and must not change afterwards.
 */
package com.belmetro.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择国家区号: 按首字母分组的列表, 点击后返回 countryName / countryNumber (带 "+")
 */
public class CountryActivity extends Activity {
	private ListView country_lv_list;
	private ImageView iv_back;
	/**
	 * Holds the entries in display order: row i of the ListView is element i of this list.
	 */
	private ArrayList<CountrySortModel> mAllCountryList = new ArrayList<CountrySortModel>();
	private CharacterParserUtil characterParserUtil = new CharacterParserUtil();
	private GetCountryNameSort countryChangeUtil = new GetCountryNameSort();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coogame_country);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		country_lv_list = (ListView) findViewById(R.id.country_lv_list);
		initCountryList();
		country_lv_list.setAdapter(new CountryAdapter());
		country_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the sorted list directly, which holds because no header views
				// are added to the ListView.
				CountrySortModel model = mAllCountryList.get(position);
				Intent intent = new Intent();
				intent.putExtra("countryName", model.countryName);
				intent.putExtra("countryNumber", model.countryNumber);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initCountryList() {
		// country_code_list 每项为 "国家名*区号"
		String[] countryList = getResources().getStringArray(R.array.country_code_list);
		for (String item : countryList) {
			// The item is split on a literal *. An item without * gives a one-element array, and
			// the next access to country[1] throws ArrayIndexOutOfBoundsException.
			String[] country = item.split("\\*");
			String countrySortKey = characterParserUtil.getSelling(country[0]);
			CountrySortModel model = new CountrySortModel(country[0], country[1], countrySortKey);
			// The group letter comes first from the transliterated key, so a Chinese name is
			// grouped by the first letter of its pinyin. If that key does not start with A to Z,
			// the raw name is tried. Anything else is grouped under #.
			String sortLetter = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
			if (sortLetter == null) {
				sortLetter = countryChangeUtil.getSortLetterBySortKey(country[0]);
			}
			model.sortLetters = sortLetter == null ? "#" : sortLetter;
			mAllCountryList.add(model);
		}
		// 按首字母排序, "#" 放最后
		Collections.sort(mAllCountryList, new Comparator<CountrySortModel>() {
			@Override
			public int compare(CountrySortModel a, CountrySortModel b) {
				if (!a.sortLetters.equals(b.sortLetters)) {
					if (a.sortLetters.equals("#")) {
						return 1;
					}
					if (b.sortLetters.equals("#")) {
						return -1;
					}
					return a.sortLetters.compareTo(b.sortLetters);
				}
				// Within one letter group, entries are ordered by their lowercase sort key.
				return a.countrySortKey.compareTo(b.countrySortKey);
			}
		});
	}

	private class CountryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllCountryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllCountryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Every view is reset below, including the letter header's
			// visibility, so no stale value carries over from an earlier row.
			if (convertView == null) {
				convertView = View.inflate(CountryActivity.this, R.layout.coogame_country_item, null);
			}
			TextView country_catalog = (TextView) convertView.findViewById(R.id.country_catalog);
			TextView country_name = (TextView) convertView.findViewById(R.id.country_name);
			TextView country_number = (TextView) convertView.findViewById(R.id.country_number);
			CountrySortModel model = mAllCountryList.get(position);
			// 每组第一项显示字母
			if (position == 0 || !model.sortLetters.equals(mAllCountryList.get(position - 1).sortLetters)) {
				// The list is sorted by sortLetters, so each group is contiguous. For example,
				// rows with letters A, A, B show headers at positions 0 and 2.
				country_catalog.setVisibility(View.VISIBLE);
				country_catalog.setText(model.sortLetters);
			} else {
				country_catalog.setVisibility(View.GONE);
			}
			country_name.setText(model.countryName);
			country_number.setText(model.countryNumber);
			return convertView;
		}
	}
}
