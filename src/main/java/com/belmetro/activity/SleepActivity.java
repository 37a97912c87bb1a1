/*
 * Shows one day's sleep totals (time asleep, deep, light and awake spans) and a quality label, for
 * today or up to 30 days back. getCurSleepData reads the local store in one of two ways chosen by
 * watch type. For one type it sums spans between timed sleep records; for the others it derives
 * the spans from a single day entry and keeps that entry in the sleep field. A content observer
 * reloads the shown day whenever sleep data changes. In onResume, when isResume is set and a day
 * entry is loaded, one watch type gets that entry packed into seven bytes and sent as a broadcast.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.ble.ToolKit;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.entity.SleepStatusObject;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 睡眠
 * 睡眠状态：深度（1），浅度（2），其他类型计为清醒
 *
 */
public class SleepActivity extends BaseActivity{
	/**
	 * Set only by the branch that reads a single day entry; onResume and the detail screen both
	 * read it.
	 */
	private SleepEntity sleep;
	private SmaDao dao;
	private TextView fallsleep,deepsleep,tintsleep,cleartime,sleep_quality;
	private TextView sleep_day;
	private ImageButton left_btn,right_btn;
	private String userAccount;
	/**
	 * Offset in days from today, kept between -30 and 0 by onClick and read again by the observer.
	 */
	private int day_index = 0;

	private LinearLayout sleep_detail_layout;
	private SleepObserver mObserver;
	/**
	 * Overwritten by every getCurDate call.
	 */
	private Date dt;
	/**
	 * Pads hours and minutes to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_layout);
		init();
		initUI();
		initComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	private void init(){
		dao = new SmaDao(this);
		// The Handler is created on the main thread, so onChange and the view updates it causes
		// run there.
		mObserver = new SleepObserver(new Handler());
		// Passing true also reports changes to URIs below the sleep URI.
		getContentResolver().registerContentObserver(Sma.Sleep.CONTENT_URI,true,mObserver);
	}
	private void initUI(){
		userAccount = application.getAccount();
		fallsleep = (TextView) findViewById(R.id.fall_time);
		deepsleep = (TextView) findViewById(R.id.deep_long);
		tintsleep = (TextView) findViewById(R.id.tint_long);
		cleartime = (TextView) findViewById(R.id.wake_times);
		sleep_quality = (TextView) findViewById(R.id.sleep_quality);
		sleep_day = (TextView) findViewById(R.id.sleep_day);
		findViewById(R.id.btn_share).setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.pre_day);
        left_btn.setOnClickListener(this);
        right_btn = (ImageButton) findViewById(R.id.next_day);
        right_btn.setOnClickListener(this);
		sleep_detail_layout = (LinearLayout) findViewById(R.id.sleep_detail_layout);
		sleep_detail_layout.setOnClickListener(this);
	}
	private void initComplete(){
		getCurSleepData(0);
	}

	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);// 这里就是calendar.get这个方法，返回一个int值的日期。
		// Calendar is lenient by default, so an out-of-range day rolls into the next or previous
		// month, e.g. day 3 with index -5 gives day -2, two days before the previous month's last
		// day.
		calendar.set(Calendar.DATE, day+index_day);
		dt = calendar.getTime();//將calendar转换成date這裡的date，就輔助參考日期，不影響到Default的日期。
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		return ft.format(dt);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isResume) {
			// 发送睡眠数据到手环，共7byte
			if (sleep!=null && "SM05".equalsIgnoreCase(application.getWatchType())) {
				int wakeup_time = (int) sleep.getWeakup_time();
				int fall_time = (int) sleep.getFallsleep_time();
				int tint_time = (int)sleep.getTint_time();
				int clear_time = (int)sleep.getClear_time();
				int total_time = wakeup_time - fall_time;
				int up_number = sleep.getUp_number();
				int deep_time = 0;
				// A wake time that is not after the fall time zeroes every field, so the watch
				// gets an empty night.
				if(total_time <= 0) {
					total_time = 0;
					deep_time = 0;
					tint_time = 0;
					up_number = 0;
				} else {
					deep_time = total_time - tint_time - clear_time;
				}
				byte set_sleep[] = new byte[7];
				byte[] total = ToolKit.intToBytes2(total_time);
				byte[] deep ;
				if(deep_time <= 0) {
					deep = ToolKit.intToBytes2(0);
				} else {
					deep = ToolKit.intToBytes2(deep_time);
				}
				byte[] tint = ToolKit.intToBytes2(tint_time);
				byte[] up = ToolKit.intToBytes2(up_number);
				// Elements 2 and 3 of each converted array carry the total, deep and light times
				// as two bytes each, and the up count gives element 3 alone, filling all 7 bytes.
				set_sleep[0] = total[2];
				set_sleep[1] = total[3];
				set_sleep[2] = deep[2];
				set_sleep[3] = deep[3];
				set_sleep[4] = tint[2];
				set_sleep[5] = tint[3];
				set_sleep[6] = up[3];
				Intent messageIntent = new Intent("AskAction");
				messageIntent.putExtra("action_key", 52);  // 设置手环睡眠参数
				messageIntent.putExtra("sleep_btyes", set_sleep);
				sendBroadcast(messageIntent);
			}
		}
	}
	
	private void getCurSleepData(int index){
		String dt = getCurDate(index);
		int t=dt.indexOf("-");
		// Cuts off everything up to the first "-", so "yyyy-MM-dd" shows as "MM-dd" for any day
		// but today.
		String tempString = dt.substring(t+1,dt.length());
		if(dt.equals(getCurDate(0))){
			sleep_day.setText(getResources().getString(R.string.cur_day));
		}else{
			sleep_day.setText(tempString);
		}
		// A night the rules below do not rate shows no label, not the last day's.
		sleep_quality.setText("");
		if ("SM07".equalsIgnoreCase(application.getWatchType())) {
			// Records from the previous date through the shown date are read together.
			String pre = getCurDate(index-1);
			String today = getCurDate(index);
			ArrayList<SleepEntity> list = dao.getOneDaySleepList(pre, today, userAccount);
			if(list != null) {
				boolean isHaveFallSleep = false;
				// Walking back from the end, every record placed before the last one in list order
				// with type 1 and model 1 is removed, so the night starts at that record; with no
				// such record all are kept.
				for(int i = list.size()-1 ; i >=0 ; i--) {
					SleepEntity se = list.get(i);
					if(isHaveFallSleep) {
						list.remove(se);
					}
					//找到入睡记录后，去掉之前的数据
					if(se.getSleep_type() == 1 && se.getSleep_model() == 1) {
						isHaveFallSleep = true;
					}
				}
				int deep = 0;
				int tint = 0;
				int clear = 0;
				// Each span runs from one record to the next and counts toward the model of its
				// first record, so the last record only closes a span. Times at or below 600 get
				// 1440 added: 1380 then 60 gives 1500 - 1380 = 120. A span that does not move
				// forward counts as 0.
				for(int i = 0 ; i < list.size()-1;i++) {
					int start = Integer.parseInt(list.get(i).getActionTime());
					int end = Integer.parseInt(list.get(i + 1).getActionTime());
					
					if(start <= 600) {
						start = start + 24*60;
					} 
					if(end <= 600) {
						end = end + 24*60;
					} 
					int time = 0;
					if(end <= start) {//时间不正常 
						time = 0;
					} else {
						time = end - start;
					}
					int model = list.get(i).getSleep_model();
					if(model == 1) {
						deep += time;
					} else if(model == 2) {
						tint += time;
					} else {
						clear += time;
					}
				}
				
				//包括了中途清醒
				int total = deep+tint+clear;
				if(total >0) {
					int minute = total % 60;
					int hour = (int) Math.floor(total / 60);
					fallsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(minute)));
				} else {
					fallsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}
				
				// From here total is whole hours, rounded down. At 9 or more the result is
				// corrupt. From 6 to 8, 4 or more deep hours is good, 3 is normal, and otherwise
				// no label is shown. Under 6 is bad.
				total = total / 60;
				if(deep >0) {
					int hour = (int) Math.floor(deep/60);
					//进行睡眠评分
					L.i("total = " + total + ",deep = " + hour);
					int minute = deep% 60;
					deepsleep.setText(getString(R.string.format_how_long_slept,  df.format(hour), df.format(minute)));
					if(total >= 9) {
						sleep_quality.setText(getResources().getString(R.string.sleep_corrupt));
					} else if(total >= 6){
						if(hour>=4){
							sleep_quality.setText(getResources().getString(R.string.sleep_good));
						} else if(hour>=3){
							sleep_quality.setText(getResources().getString(R.string.sleep_normal));
						}
					} else {
						sleep_quality.setText(getResources().getString(R.string.sleep_bad));
					}
				} else {
					sleep_quality.setText(getResources().getString(R.string.sleep_bad));
					deepsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}
				if(tint >0) {
					int hour = (int) Math.floor(tint/60);
					int minute = (tint% 60);
					tintsleep.setText(getString(R.string.format_how_long_slept,  df.format(hour), df.format(minute)));
				} else {
					tintsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}
				if(clear >0) {
					int hour = (int) Math.floor(clear/60);
					int minute = (clear% 60);
					cleartime.setText(getString(R.string.format_how_long_slept,  df.format(hour), df.format(minute)));
				} else {
					cleartime.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}
					
			}
		}else{
		sleep = dao.getOneDaySleepData(dt,userAccount,day_index);
		long deep_long = sleep.getDeep_time();
		// Light time is taken as its absolute value.
		long tint_long = Math.abs(sleep.getTint_time());
		long clear_time = sleep.getClear_time();
		long fall_time = sleep.getFallsleep_time();
		long wake_time = sleep.getWeakup_time();
		if(deep_long <= 0 && wake_time>0) {
			deep_long = (wake_time - fall_time )- tint_long;
		}
		// Time asleep runs from fall to wake, and deep time is whatever of it is neither light nor
		// awake, e.g. 480 with 120 light and 30 awake leaves 330, shown as 05:30.
		long sleep_long = wake_time - fall_time;
		if(sleep_long <= 0) {
			deep_long = 0;
			tint_long = 0;
		} else {
			deep_long = sleep_long - tint_long - clear_time;
		}
		if(deep_long > 0) {
			int hour = (int) Math.floor(deep_long/60);
			int minute = (int) (deep_long% 60);
			deepsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(minute)));
			// These limits are strict, unlike the other branch: 480 minutes gives sleep_status 8,
			// and 5 deep hours beats 4, so the comfort label shows; exactly 6 hours is rated bad.
			int sleep_status = (int) (sleep_long/60);
			if(sleep_status > 9) {
				sleep_quality.setText(getResources().getString(R.string.sleep_corrupt));
			}else if(sleep_status > 6){
				if(hour > 4){
					sleep_quality.setText(getResources().getString(R.string.sleep_comfort));
				}else if(hour > 3){
					sleep_quality.setText(getResources().getString(R.string.sleep_normal));
				}
			}else{
				sleep_quality.setText(getResources().getString(R.string.sleep_bad));
			}
		}else {
			deepsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}
		if(tint_long >0) {
			int hour = (int) Math.floor(tint_long/60);
			int minute = (int) (tint_long% 60);
			tintsleep.setText(getString(R.string.format_how_long_slept,  df.format(hour), df.format(minute)));
		}else {
			tintsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}
		if(clear_time >0) {
			int hour = (int) Math.floor(clear_time/60);
			int minute = (int) (clear_time% 60);
			cleartime.setText(getString(R.string.format_how_long_slept,  df.format(hour), df.format(minute)));
		}else {
			cleartime.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}
		if(sleep_long > 0) {
			int minute = (int) (sleep_long% 60);
			int hour = (int) Math.floor(sleep_long/60);
			fallsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(minute)));
		}else {
			fallsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
    	switch (v.getId()) {
    	case R.id.btn_share:
    		super.share();
    		break;
    	case R.id.pre_day:
            // Going back stops at 30 days; next_day stops at today.
            if(day_index == -30){
            
            }else{
            	day_index--;
            	getCurSleepData(day_index);
            }
            
            break;
    	case R.id.next_day:
    		if(day_index == 0){
    			
    		}else{
    			day_index++;
    			getCurSleepData(day_index);
    		}
            
            break;
    	case R.id.sleep_detail_layout:
    		Intent i = new Intent(this, SleepDetailActivity.class);
    		// One watch type gets the status list and the loaded entry; every other type gets the
    		// day offset.
    		if ("SM05".equalsIgnoreCase(application.getWatchType())) {
    			ArrayList<SleepStatusObject> sleepList = dao.getSlist();
    			i.putExtra("sleep_status", sleepList);
    			i.putExtra("sleep_data", sleep);
    		}else{
    			i.putExtra("index", day_index);
    		}
			startActivity(i);
			break;
    	}
    }
	
	private class SleepObserver extends ContentObserver {

		public SleepObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads whichever day is on screen, not always today.
			getCurSleepData(day_index);
		}
	}
	
}
