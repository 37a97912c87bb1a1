/*
 * Lists TimeField entries as a week label plus a selectable check button. It mirrors each entry's
 * checked flag into an int array as 1 or 0. selectItem sets one entry's flag and triggers a
 * rebind; getView then selects the button and writes that row's slot in dayFiled. Callers read the
 * outcome through getDayFiled and getWeekList.
 */
package com.belmetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.watch.R;

import java.util.ArrayList;

public class WeekAdapter extends BaseAdapter {
	
	private ArrayList<TimeField> clist;
	
	private Context mContext;
	
	HoldView holdView;
	
	/**
	 * The constructor replaces this eight-slot array with the caller's array, by reference.
	 * getView alone fills it, so a slot is current only after its row has been bound, and the
	 * array must be at least as long as the list.
	 */
	private int[] dayFiled = new int[8];
	
	public WeekAdapter(Context context, ArrayList<TimeField> list, int[] filed)
	{
		mContext = context;
		clist = list;
		dayFiled = filed;
	}

	public void updateAdapter(ArrayList<TimeField> list){
		clist = list;
		notifyDataSetChanged();
	}
	
	public ArrayList<TimeField> getWeekList()
	{
		return clist;
	}

	public int[] getDayFiled() {
		return dayFiled;
	}

	public void setDayFiled(int[] dayFiled) {
		this.dayFiled = dayFiled;
	}
	
	/**
	 * The row changes only after the rebind that notifyDataSetChanged schedules, and dayFiled is
	 * updated in that same bind.
	 */
	public void selectItem(int position, boolean checked)
	{
		clist.get(position).setChecked(checked);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return clist != null ? clist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return clist != null ? clist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return clist != null ? clist.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			holdView = new HoldView();
			convertView = LinearLayout.inflate(mContext, R.layout.clock_setting_item_layout, null);
			holdView.check_btn = (ImageButton)convertView.findViewById(R.id.check_btn);
			holdView.week_v = (TextView)convertView.findViewById(R.id.week_v);
			
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView)convertView.getTag();
		}
		if(clist != null)
		{
			TimeField entity = clist.get(position);
			if(entity.isChecked())
			{
				holdView.check_btn.setSelected(true);
				// This writes into the caller's own array; a position at or beyond its length
				// throws.
				dayFiled[position] = 1;
			}else {
				holdView.check_btn.setSelected(false);
				dayFiled[position] = 0;
			}
			holdView.week_v.setText(entity.getWeek());
		}
		return convertView;
	}

	class HoldView
	{
		byte _id;
		ImageButton check_btn;
		TextView week_v;
	}
}
