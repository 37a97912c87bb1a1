/*
 * Adapts WheelView to a list of strings: it registers itself as the wheel's selection listener and
 * turns each reported index into the item text for its own listener.
 */
package com.belmetro.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a list of strings: a WheelView that, on release, settles on the nearest item
 * and calls onSelect(text, id), id being the one given to setData.
 */
public class PickerView extends WheelView implements OnItemSelectedListener {

	public interface onSelectListener {
		void onSelect(String text, int id);
	}

	private List<String> mDataList = new ArrayList<String>();
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * @param datas the items
	 * @param id    handed back as the id of onSelect
	 */
	public void setData(List<String> datas, int id) {
		mDataList = datas;
		// The wheel gets a copy, while mDataList keeps the caller's list, so later changes to that
		// list alter the text passed to onSelect but not the wheel's items.
		setAdapter(new ArrayWheelAdapter<String>(new ArrayList<String>(datas), datas.size()), id);
	}

	public void setCurrentSelected(int selected) {
		setCurrentItem(selected);
	}

	@Override
	public void onItemSelected(int index, int key) {
		// index comes from the wheel's own item count, so it stays within mDataList as long as
		// both lists are unchanged.
		if (mSelectListener != null)
			mSelectListener.onSelect(mDataList.get(index), key);
	}
}
