/*
 * Binds a list of ClockEntity alarms to list rows showing seven day labels, a time, a name, an id
 * and an on/off checkbox. getView inflates a row or reuses one, and keeps the row's child views in
 * a HoldView stored as the row's tag. It colours the days whose flag is 1 and wires the checkbox.
 * A tap flips the entity's open flag in the shared list, and modifyClock then writes that entity
 * back through SmaDao. updateAdapter swaps in a new list and rebinds.
 */
package com.belmetro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.watch.R;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so the in-place toggles made by the checkbox listener are visible to
	 * whoever passed the list in.
	 */
	private ArrayList<ClockEntity> clist;
	
	/**
	 * getView reads indexes 0 to 6, one per day getter from getMon_day to getSun_day, but only
	 * when that day's flag is 1, so the array needs at least seven entries.
	 */
	private String[] days;
	
	private Context context;
	
	/**
	 * Reassigned on every getView call; it only describes the row being bound during that call.
	 */
	HoldView mHoldView;
	
	public ClockAdapter(Context c, ArrayList<ClockEntity> list, String[] weekDays)
	{
		context = c;
		clist = list;
		days = weekDays;
	}
	
	public void updateAdapter(ArrayList<ClockEntity> mlist)
	{
		clist = mlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (clist != null ? clist.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (clist != null ? clist.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the entity's database _id; -1 means there is no list.
		return (clist != null ? clist.get(position).get_id() : -1);
	}

	@Override
	public View getView(int position, View v, ViewGroup root) {
		
		// A null view means there is no recycled row, so a row is inflated and its findViewById
		// lookups are done once and cached in the tag. Otherwise the cached holder is taken from
		// the tag.
		if(v == null)
		{
			mHoldView = new HoldView();
			v = LinearLayout.inflate(context, R.layout.clock_item_layout, null);
			
			mHoldView.monDay = (TextView)v.findViewById(R.id.mon_day);
			
			mHoldView.tuesDay = (TextView)v.findViewById(R.id.tues_day);
			
			mHoldView.wesDay = (TextView)v.findViewById(R.id.wednes_day);
			
			mHoldView.thurDay = (TextView)v.findViewById(R.id.thur_day);
			
			mHoldView.fridDay = (TextView)v.findViewById(R.id.frid_day);
			
			mHoldView.staDay = (TextView)v.findViewById(R.id.sta_day);
			
			mHoldView.sunDay = (TextView)v.findViewById(R.id.sun_day);
			
			mHoldView.clockTime = (TextView)v.findViewById(R.id.clock_time);
			
			mHoldView.clockOpen = (CheckBox)v.findViewById(R.id.clock_check);
			
			mHoldView.name = (TextView)v.findViewById(R.id.clockName);
			
			mHoldView.item_id = (TextView)v.findViewById(R.id.item_id);
			
			v.setTag(mHoldView);
		}else {
			mHoldView = (HoldView)v.getTag();
		}
		// The listener is replaced on every bind, so a recycled row acts on its current position.
		// It reads clist when clicked, so after updateAdapter the position indexes the new list.
		mHoldView.clockOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value of 1 becomes 0, and any other value (0, 2 and so on) becomes 1.
				if(clist.get(position).getOpenOrClose() == 1)
				{
					clist.get(position).setOpenOrClose(0);
				}else {
					clist.get(position).setOpenOrClose(1);
				}
				modifyClock(position);
			}
		});
		if(clist != null)
		{
			ClockEntity c = clist.get(position);
			if(c != null)
			{
				// A marked day gets its label text and the colour rgb(0,140,255). An unmarked day
				// only turns black and keeps whatever text the layout or an earlier bind left in
				// the view.
				if(c.getMon_day() == 1)
				{
					mHoldView.monDay.setText(days[0]);
					mHoldView.monDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.monDay.setTextColor(Color.BLACK);
				}
				
				if(c.getTues_day() == 1)
				{
					mHoldView.tuesDay.setText(days[1]);
					mHoldView.tuesDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.tuesDay.setTextColor(Color.BLACK);
				}
				
				if(c.getWes_day() == 1)
				{
					mHoldView.wesDay.setText(days[2]);
					mHoldView.wesDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.wesDay.setTextColor(Color.BLACK);
				}
				
				if(c.getThur_day() == 1)
				{
					mHoldView.thurDay.setText(days[3]);
					mHoldView.thurDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.thurDay.setTextColor(Color.BLACK);
				}
				
				if(c.getFrid_day() == 1)
				{
					mHoldView.fridDay.setText(days[4]);
					mHoldView.fridDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.fridDay.setTextColor(Color.BLACK);
				}
				
				if(c.getSta_day() == 1)
				{
					mHoldView.staDay.setText(days[5]);
					mHoldView.staDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.staDay.setTextColor(Color.BLACK);
				}
				
				if(c.getSun_day() == 1)
				{
					mHoldView.sunDay.setText(days[6]);
					mHoldView.sunDay.setTextColor(Color.rgb(0, 140, 255));
				}else {
					mHoldView.sunDay.setTextColor(Color.BLACK);
				}
				
				// setChecked does not fire an OnClickListener, so binding a row never writes to
				// the database; only real taps do.
				if(c.getOpenOrClose() == 1)
				{
					mHoldView.clockOpen.setChecked(true);
				}else {
					mHoldView.clockOpen.setChecked(false);
				}
				
				mHoldView.clockTime.setText(c.getClock_time());
				
				mHoldView.name.setText(c.getClockName());
				
				mHoldView.item_id.setText(String.valueOf(c.get_id()));
				
			}
		}
		return v;
	}
	
	private class HoldView
	{
		TextView monDay;
		
		TextView tuesDay;
		
		TextView wesDay;
		
		TextView thurDay;
		
		TextView fridDay;
		
		TextView staDay;
		
		TextView sunDay;
		
		TextView clockTime;
		
		TextView name;
		
		TextView item_id;
		
		CheckBox clockOpen;
	}
	
	/**
	 * Saves the entity at this position under its _id, using a new SmaDao on each call. A null
	 * entry is skipped.
	 */
	private void modifyClock(int position)
	{
		if(clist.get(position) != null)
		{
			new SmaDao(context).modifyClock(clist.get(position).get_id(), clist.get(position));
		}
	}

}
