/*
 * Shows heart-rate figures for one day at a time, starting with today, and lets the user step back
 * through earlier days and forward again up to today. Stored readings for the chosen date are read
 * from SmaDao and reduced to a headline value, a mean and a maximum. On creation it broadcasts a
 * rate request picked by watch type and registers a ContentObserver on the rate table, which
 * redraws the current day when that data changes. day_index holds the offset from today and is
 * shared by the arrows and the observer.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HeartActivity extends BaseActivity {
	
	private ImageButton back_btn;
	private TextView heart_status;
	private TextView heart_monitor;
	private TextView heart_quite_value;
	private TextView heart_mean_value;
	private TextView heart_max_value;

	private ImageButton left_btn;
	private ImageButton right_btn;
	private SmaDao dao;
	private TextView heart_day;
	private TextView heart_rate_day;
	private TextView heart_details;
	private LinearLayout heart_detail_layout;
	private MyApplication application;
	private String mSwatchType;
	private RateObserver mRateObserver;
	private String userAccount;
	private String mCurDate;
	Date dt;
	/**
	 * Offset in days from today: 0 is today and negative values are past days.
	 */
	private int day_index = 0;
	private final int update_msg = 0x10;
	private final int update_weekDay = 0x11;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_layout);
		application = (MyApplication) this.getApplication();
		mSwatchType = application.getWatchType();
		// Asks for fresh readings before the first query of stored data; results show up later
		// through RateObserver.
		getRate();
		initUI();
		mRateObserver = new RateObserver(handler);
		// Registered with descendant notifications on and removed in onDestroy, so no callbacks
		// arrive after the activity is destroyed.
		getContentResolver().registerContentObserver(Sma.Rate.CONTENT_URI, true, mRateObserver);
		getCurHeartData(0);
		//获取最新数据
		String latestHeartValue = application.getLatestHeartValue();
		if (latestHeartValue != null && !"".equals(latestHeartValue)) {
			heart_quite_value.setText(latestHeartValue + " bmp");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mRateObserver);
	}

	
	/**
	 * init view
	 */
	private void initUI() {
		userAccount = application.getAccount();
		
		heart_status = (TextView) findViewById(R.id.heart_status);
		heart_monitor = (TextView) findViewById(R.id.heart_monitor);
		heart_quite_value = (TextView) findViewById(R.id.heart_quite_value);
		heart_mean_value = (TextView) findViewById(R.id.heart_mean_value);
		heart_max_value = (TextView) findViewById(R.id.heart_max_value);
		heart_day = (TextView) findViewById(R.id.heart_day);
		heart_rate_day = (TextView) findViewById(R.id.heart_rate_day);
		heart_details = (TextView) findViewById(R.id.heart_details);
		findViewById(R.id.btn_share).setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		dao = new SmaDao(this);
		
		left_btn = (ImageButton) findViewById(R.id.pre_day);
		left_btn.setOnClickListener(this);
		right_btn = (ImageButton) findViewById(R.id.next_day);
		right_btn.setOnClickListener(this);
		heart_detail_layout = (LinearLayout) findViewById(R.id.heart_detail_layout);
		heart_detail_layout.setOnClickListener(this);
		heart_details.setOnClickListener(this);
		
	}
	
	/**
	 * 获取相对今天偏移index_day天的日期
	 */
	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.YEAR);
		calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar is lenient by default, so going below day 1 rolls back into the previous month,
		// e.g. day 1 with offset -1 becomes the last day of the previous month.
		calendar.set(Calendar.DAY_OF_MONTH, day+index_day);
		dt = calendar.getTime();
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		return ft.format(dt);
	}

	/**
	 * 获取心率数据
	 */
	private void getRate() {
		Intent intent = new Intent("AskAction");
		// Any other watch type sends the broadcast with no action_key extra.
		if ("SM05".equals(mSwatchType)) {
			intent.putExtra("action_key", 54);
		} else if ("SM07".equals(mSwatchType)) {
			intent.putExtra("action_key", 67);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * 获取指定日期的心率数据
	 */
	private void getCurHeartData(int index) {
		int maxValue = 0;
		int meanValue = 0;
		int currentValue = 0;
		mCurDate = getCurDate(index);
		L.e("date = " + mCurDate);
		ArrayList<RateEntity> rateLists = dao.getOneDayRateLists(userAccount, mCurDate);
		if (rateLists != null && rateLists.size() > 0) {
			
			// The list's last reading becomes the "current" value; the max covers every reading,
			// and the mean only counts readings above zero.
			currentValue = rateLists.get(rateLists.size() - 1).getRate_value();
			int totalValues = 0;
			int rcounts = 0;
			for(int i = 0; i < rateLists.size(); i ++){
				int rateValue = rateLists.get(i).getRate_value();
				if (rateValue > maxValue) {
					maxValue = rateValue;
				}
				if(rateValue > 0){
					totalValues += rateValue;
					rcounts += 1;
				}
			}
			// Integer mean over positive readings, e.g. 60, 0 and 90 give a max of 90 and a mean
			// of (60 + 90) / 2 = 75.
			if(rcounts != 0)
			meanValue = totalValues/rcounts;
		}	
		
		int t = mCurDate.indexOf("-");
		// Drops the year from "yyyy-MM-dd", leaving "MM-dd" for the day heading.
		String tempString = mCurDate.substring(t + 1, mCurDate.length());
		// Today's headline shows the latest reading; any other day shows its mean.
		if (mCurDate.equals(getCurDate(0))) {
			heart_day.setText(getResources().getString(R.string.cur_day));
			heart_rate_day.setText(getResources().getString(R.string.recently_rate));
			heart_mean_value.setText(meanValue + " bpm");
			heart_max_value.setText(maxValue + " bpm");
			heart_status.setText(currentValue + "");
		} else {
			heart_day.setText(tempString);
			heart_rate_day.setText(getResources().getString(R.string.mean_rate));
			heart_mean_value.setText(meanValue + " bpm");
			heart_max_value.setText(maxValue + " bpm");
			heart_status.setText(meanValue + "");
		}
		handler.sendEmptyMessage(update_msg);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_share:
			super.share();
			break;
		case R.id.pre_day:
			day_index--;
			getCurHeartData(day_index);
			break;
		case R.id.next_day:
			// Forward steps are allowed only while viewing a past day, so day_index never goes
			// above 0.
			if (day_index != 0) {
				day_index ++;
				getCurHeartData(day_index);
			}
			break;
		case R.id.heart_detail_layout:
			Intent i = new Intent(this, HeartDetailActivity.class);
			i.putExtra("date", mCurDate);
			startActivity(i);
			break;
		case R.id.heart_details:
			startActivity(new Intent(this, HeartDetailsActivity.class));
			break;
		default:
			break;
		}
	}
	
	private class RateObserver extends ContentObserver {

		public RateObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads whichever day is on screen, not just today.
			getCurHeartData(day_index);
		}
		
	}
	
}
