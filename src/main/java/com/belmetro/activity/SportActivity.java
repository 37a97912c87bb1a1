/*
 * Shows one day's step count, distance and calories against a step goal, for today or for up to 30
 * days back. getCurSportData reads the day's record and posts a sport_data message; the handler
 * fills the labels and then queues circle_msg to redraw the ring. That read runs on a worker
 * thread started by getCurDaySport, or from handler messages and a content observer on the sport
 * table. The goal is read the same way and applied through aim_data. day_index is the shared
 * selection: 0 is today and each step back adds one day. Pull-to-refresh sends an AskAction
 * broadcast and is closed by a refresh_data broadcast.
 */
package com.belmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.CircleBar;
import com.belmetro.utils.PullToRefresthLayout;
import com.belmetro.utils.UnitUtils;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SportActivity extends BaseActivity {
	private TextView steps, distence, calories;
	/**
	 * Request code for the goal screen. onActivityResult reloads the day and the goal when that
	 * screen returns.
	 */
	private final static int SET_ANIM = 0x224;
	private static final int circle_msg = 0x03;
	private static final int day_changed = 0x02;
	private static final int aim_data = 0x01;
	private static final int sync = 0x04;
	private static final int sport_data = 0x00;
	private SmaDao dao;
	private AimEntity aimEntity;
	private ImageButton next_day, pre_day, share_btn;
	private TextView aim_value, curDay_v;
	/**
	 * Goal in steps. It is handed to the detail screen when the ring is tapped.
	 */
	private int aim_steps;
	/**
	 * Display values after the stored figures are divided by 1000.
	 */
	float mcalories, mdistance;
	int msteps;
	
	private PullToRefresthLayout mPT; 
	private RefreshReceiver mRefreshReceiver;
	
	private String userAccount;
	private MyApplication mApplication;
	private String curDay = "";
	private CircleBar circle;
	/**
	 * Days back from today, kept between 0 and 30 by the previous and next buttons.
	 */
	private int day_index = 0;
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * thread. Worker threads post here, and the labels are only touched on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sport_data:
				SportEntity sp = (SportEntity) msg.getData().getSerializable("sport_key");
				// The day travels with its record, so the label always names the day shown.
				curDay = msg.getData().getString("day_key");
				
				if (sp != null) {
				    // A calorie value of 0 means the derived values are missing.
				    // countDistanceAndCalories fills in calories and distance from the user's
				    // profile before display.
				    if(sp.getCalorie() == 0){
				        sp = countDistanceAndCalories(sp);
				    }
					// Stored figures are 1000 times the shown ones. For example, a calorie value
					// of 385000 is shown as 385.0.
					mdistance = sp.getDistance() / 1000;
					msteps = sp.getSteps();
					mcalories = sp.getCalorie() / 1000;
				} else {
					// Without a record, the last values copied into CmdKeyValue by handleMessage
					// below are shown.
					mdistance = CmdKeyValue.sport_distance / 1000;
					msteps = CmdKeyValue.sport_steps;
					mcalories = CmdKeyValue.sport_calories / 1000;
				}
				
				DecimalFormat df = new DecimalFormat("##0.0");
				// Unit 0 shows kilometres and unit 1 converts to miles. Any other value leaves the
				// distance label as it was.
				if(mApplication.getUnit() == 0){
				    distence.setText(df.format(mdistance) + getResources().getString(R.string.distance_unit));
				}else if(mApplication.getUnit() == 1){
				    distence.setText(
	                        df.format(UnitUtils.convertToMile(mdistance)) + getResources().getString(R.string.distance_mile));
				}
				
				steps.setText(String.valueOf(msteps) + getResources().getString(R.string.step_unit));
				calories.setText(df.format(mcalories) + getResources().getString(R.string.caloire_unit));
				
				// Cutting at the first dash drops the year from yyyy-MM-dd and leaves MM-dd. The
				// selected day is labelled as today when it equals getCurDate(0).
				int index = curDay.indexOf("-");
				String tempString = curDay.substring(index+1, curDay.length());
				if(curDay.equals(getCurDate(0))){
				    curDay_v.setText(getResources().getString(R.string.cur_day));
				}else{
				    curDay_v.setText(tempString);
				}
				
				// Queued after msteps is set, so the ring is drawn with the new count.
				handler.sendEmptyMessage(circle_msg);
				break;
			case aim_data:
				int aim_num;
				// With no stored goal, the number already in the label is reused. parseInt needs
				// that text to be a whole number.
				if (aimEntity != null) {
					aim_num = aimEntity.getSteps();
				} else {
					aim_num = Integer.parseInt(aim_value.getText().toString().trim());
				}
				circle.setMaxstepnumber(aim_num);
				// A goal of 0 leaves the previous label text in place.
				if (aim_num != 0) {
					aim_value.setText(String.valueOf(aim_num));
				}

				break;
			case day_changed:
				// The query runs here on the main thread, then posts sport_data back to this
				// handler.
				getCurSportData(day_index);
				break;
			case circle_msg:
				circle.update(msteps, 10);
				break;
			case sync:
				getCurDaySport();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_layout);
		initUI();
		mApplication = (MyApplication) getApplication();
		
		mRefreshReceiver = new RefreshReceiver();  
        IntentFilter filter = new IntentFilter();  
        filter.addAction("refresh_data");
        this.registerReceiver(mRefreshReceiver, filter);  
        
        day_index = 0;
        // The observer's handler is created on the main thread, so onChange runs there. Passing
        // true for descendants also reacts to changes under child URIs of the sport table.
        mObserver = new SportObserver(new Handler());
        this.getContentResolver().registerContentObserver(Sma.Sport.CONTENT_URI, true, mObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isResume belongs to the base class. Reloading on resume happens only when it is set.
		if(isResume){
			userAccount = mApplication.getAccount();
			getCurDaySport();	
		}
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(mObserver);
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mRefreshReceiver);  
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the request code is checked. Submit (result 0) and back both reload the day and the
        // goal. The extra day_changed message queues a second read of the same day.
        if(requestCode == SET_ANIM){
            getCurDaySport();
            handler.sendEmptyMessage(day_changed);
        }
    }
	
	private void initUI() {
		circle = (CircleBar) findViewById(R.id.circle);
		circle.setOnClickListener(this);
		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		steps = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		aim_value = (TextView) findViewById(R.id.aim_value);
		next_day = (ImageButton) findViewById(R.id.next_day);
		pre_day = (ImageButton) findViewById(R.id.pre_day);
		next_day.setOnClickListener(this);
		pre_day.setOnClickListener(this);
		aim_value.setOnClickListener(this);
		curDay_v = (TextView) findViewById(R.id.sport_day);
		curDay_v.setText(getResources().getString(R.string.cur_day));
		share_btn = (ImageButton) findViewById(R.id.btn_share);
		share_btn.setOnClickListener(this);
		findViewById(R.id.tv_ranking).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		// 设置监听器
		mPT = (PullToRefresthLayout)findViewById(R.id.pt);
		mPT.setOnRefreshListener(new PullToRefresthLayout.OnRefreshListener() {

			@Override
			public void preRefresh() {
				// A pull is allowed only while connected to a watch of type SM07. startRefresh
				// checks the flag set here.
				boolean isConnected = mApplication.isConnected 
						&& "SM07".equals(mApplication.getWatchType());
				mPT.setCanRefresh(isConnected);
			}

			@Override
			public void startRefresh() {
				// 请求刷新 接口
				if(mPT.getCanRefresh()){
					// The outcome comes back as a refresh_data broadcast handled by
					// RefreshReceiver.
					Intent sport_shouhuan_Intent = new Intent("AskAction");
					sport_shouhuan_Intent.putExtra("action_key", 66);
					sendBroadcast(sport_shouhuan_Intent);
				}
			}

			@Override
			public void completeRefresh(boolean isSucceed) {
			}
		});
	}

	/**
	 * Reads the selected day's record and the goal off the main thread. Results go back through
	 * the handler.
	 */
	private void getCurDaySport() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads happen on a fresh thread, and each result is posted to the handler.
				// aim_steps falls back to the label's number when no goal is stored.
				getCurSportData(day_index);
				aimEntity = getAimValue(userAccount);
				if (aimEntity != null) {
					aim_steps = aimEntity.getSteps();
					handler.sendEmptyMessage(aim_data);
				} else {
					aim_steps = Integer.parseInt(aim_value.getText().toString().trim());
					handler.sendEmptyMessage(aim_data);
				}
			}
		}).start();
	}

	private AimEntity getAimValue(String userAccount) {
		return dao.getAim(userAccount);
	}

	private void getCurSportData(int day) {
		String date = getCurDate(day);
		mApplication = (MyApplication) getApplication();
		userAccount = mApplication.getAccount();
		SportEntity sport = dao.getCurDaySportData(date, userAccount);
		// With no record, an empty entity is sent so the labels show zeros. With 0 steps, the
		// recomputed calories and distance are also 0.
		if(sport == null){
			sport = new SportEntity();
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("sport_key", sport);
		data.putString("day_key", date);
		msg.setData(data);
		msg.what = sport_data;
		handler.sendMessage(msg);
	}

	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		// Calendar is lenient here, so a day number below 1 rolls back into the previous month.
		calendar.set(Calendar.DATE, day - index_day);
		Date dt = calendar.getTime();
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return ft.format(dt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle:
			Intent detail_intent = new Intent(SportActivity.this, SportDetailActivity.class);
			detail_intent.putExtra("aim_num", aim_steps);
			detail_intent.putExtra("date", curDay);
			startActivity(detail_intent);
			break;
		case R.id.btn_share:
            super.share();
            break;
		case R.id.pre_day:
			// Caps the history at 30 days back. next_day stops at 0, which is today.
			if (day_index != 30) {
				day_index++;
				handler.sendEmptyMessage(day_changed);
			}

			break;
		case R.id.next_day:
			if (day_index != 0) {
				day_index--;
				handler.sendEmptyMessage(day_changed);
			}
			break;
		case R.id.tv_ranking:
			startActivity(new Intent(SportActivity.this,RankActivity.class));
			break;
		case R.id.aim_value:
			Intent aim_intent = new Intent(SportActivity.this, SportAimActivity.class);
			startActivityForResult(aim_intent, SET_ANIM);
			break;
		}
	}

	@Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what) {
        case day_changed:
            // Copies a received record into the CmdKeyValue statics, which the sport_data fallback
            // reads.
            SportEntity sport = (SportEntity) msg.getData().getSerializable("sport_data");
            if(sport !=null){
                CmdKeyValue.sport_steps = sport.getSteps();
                CmdKeyValue.sport_distance = sport.getDistance();
                CmdKeyValue.sport_calories = sport.getCalorie();
            }
            break;
        }
        return super.handleMessage(msg);
    };
    
    /**
     * 没有里程和卡路里
     */
    public SportEntity countDistanceAndCalories(SportEntity se){
        float mdistance = 0;
        float mcalories = 0;
        UserEntity user = dao.getUserInfo(mApplication.getAccount());
        if ( user != null ) {
            if(user.getSex() == 1){
                if(mApplication.getUnit() == 0){
                    mcalories = (float)(0.55 * user.getWeight() * se.getSteps()); 
                }else{
                    float weightKg = UnitUtils.convertToKg(user.getWeight());
                    mcalories = (float)(0.55 * weightKg * se.getSteps());
                }
            }else{
                if(mApplication.getUnit() == 0){
                    mcalories = (float)(0.46 * user.getWeight() * se.getSteps());
                }else{
                    float weightKg = UnitUtils.convertToKg(user.getWeight());
                    mcalories = (float)(0.46 * weightKg * se.getSteps());
                }
            }
            // A height of 200 and 10000 steps give 9000, which the handler shows as 9.0 after
            // dividing by 1000.
            mdistance = user.getHight() * se.getSteps() * 45 / 10000;
        }
        se.setCalorie(mcalories);
        se.setDistance(mdistance);
        return se;
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A result is applied only while a pull is in progress. A missing refresh_result extra
        	// counts as a failure.
        	if(mPT.isRefreshing()){
        		boolean isSucceed = intent.getBooleanExtra("refresh_result", false);
        		mPT.completeRefresh(isSucceed);
        	}
		}    
    }
    
    private class SportObserver extends ContentObserver {
        public SportObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change to the sport table reloads whichever day is selected.
            getCurSportData(day_index);
        }
    }
    
    private SportObserver mObserver;
}
