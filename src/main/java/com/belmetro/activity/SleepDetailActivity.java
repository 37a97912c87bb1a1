/*
 * Shows one night's sleep summary: total, deep, light and awake durations, fall-asleep and wake-up
 * clock times, and a bar chart of sleep segments. On each resume it picks a data source by watch
 * type. For the SM05 type it takes a precomputed sleep entity and segment list from the launching
 * intent and renders them through the handler. Otherwise it loads raw sleep records for a two-day
 * window from the local database and derives the segments and totals itself. Times are handled as
 * minutes of the day, and each duration is shown as two-digit hours and minutes.
 */
package com.belmetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.entity.SleepStatusObject;
import com.belmetro.utils.BarChartPanel;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class SleepDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code that asks the handler to render the intent-supplied sleep entity; it is a
	 * constant, so it can serve as a case label.
	 */
	private final int update_msg = 0x10;

	private TextView fallsleep, wakeup, deepsleep, tintsleep, cleartime,
			sleeptime;
	private ImageButton back_btn;
	private BarChartPanel chart;
	private SmaDao dao;
	/**
	 * Pads hours and minutes to two digits, so 7 becomes "07".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	/**
	 * Chart segments; taken from the intent or rebuilt from database records in onResume, then
	 * read by the handler.
	 */
	private ArrayList<SleepStatusObject> slist;
	/**
	 * Intent-supplied summary read by the handler; it is only set on the SM05 path.
	 */
	private SleepEntity sleep;
	private MyApplication application;
	LinearLayout content_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_detail_layout);
		dao = new SmaDao(this);
		application = (MyApplication) getApplication();
		initUI();
	}

	private void initUI() {
		content_layout = (LinearLayout) this.findViewById(R.id.content_layout);
		fallsleep = (TextView) this.findViewById(R.id.fall_sleep);
		wakeup = (TextView) this.findViewById(R.id.weak_sleep);
		deepsleep = (TextView) this.findViewById(R.id.deep_long);
		tintsleep = (TextView) this.findViewById(R.id.tint_long);
		cleartime = (TextView) this.findViewById(R.id.clear_time);
		sleeptime = (TextView) this.findViewById(R.id.sleep_long);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		chart = (BarChartPanel) findViewById(R.id.sleep_panel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String curUser = application.getAccount();
		Intent intent = getIntent();
		// The watch type is matched case-insensitively; SM05 supplies ready-made data, and other
		// types are computed from stored records.
		if ("SM05".equalsIgnoreCase(application.getWatchType())) {
			slist = (ArrayList<SleepStatusObject>) intent
					.getSerializableExtra("sleep_status");
			sleep = (SleepEntity) intent.getSerializableExtra("sleep_data");
			// Without a sleep entity nothing is rendered, so the views keep their layout defaults.
			if (sleep != null) {
				handler.sendEmptyMessage(update_msg);
			}
		} else {
			// The day offset defaults to 0 (today); the query spans the previous day and the
			// chosen day, since a night crosses midnight.
			int index_day = intent.getIntExtra("index", 0);

			String last_day = getCurDate(index_day-1);
			String cur_day = getCurDate(index_day);

			ArrayList<SleepEntity> list = dao.getOneDaySleepList(last_day,cur_day,
					curUser);
			if (list != null && list.size() >= 1) {
				// Walking backwards, the first record with both type 1 and model 1 marks the
				// latest fall-asleep. It is kept and every earlier record is dropped. Removing
				// only below the current index keeps the backward walk valid. With no such record
				// the list is left whole.
				boolean isHaveFallSleep = false;
				// 第一：删除最后一次入睡记录之前的数据
				for (int i = list.size() - 1; i >= 0; i--) {
					SleepEntity se = list.get(i);
					if (isHaveFallSleep) {
						list.remove(se);
					} else {
						if (se.getSleep_type() == 1
								&& se.getSleep_model() == 1) {
							isHaveFallSleep = true;
						}
					}
				}

				// 第二：开始处理深、浅睡眠时间
				int deep_long = 0, tint_long = 0, clear_time = 0;
				slist = new ArrayList<SleepStatusObject>();
				// Each consecutive pair makes one segment lasting from one record to the next,
				// typed by the first record's model. The last record only closes the previous
				// segment, so a single record yields no segments.
				for (int i = 0; i < list.size() - 1; i++) {
					int curr_time = Integer.parseInt(list.get(i).getActionTime());
					int next_time = Integer.parseInt(list.get(i + 1).getActionTime());
					// 10点前的时间按次日计算，使跨越0点的数据连续
					if (curr_time <= 10*60) {
						curr_time += 24*60;
					}
					if (next_time <= 10*60) {
						next_time += 24*60;
					}
					// Out-of-order times give a zero-length segment instead of a negative one.
					// Example: 23:00 (1380) to 01:30 (90, shifted to 1530) gives 150 minutes.
					int duration = 0;
					if (next_time > curr_time)
						duration = next_time - curr_time;
					// Model 1 counts as deep sleep, 2 as light sleep, and anything else as awake.
					int curType = list.get(i).getSleep_model();
					if (curType == 1) {
						deep_long += duration;
					} else if (curType == 2) {
						tint_long += duration;
					} else {
						clear_time += duration;
					}
					SleepStatusObject so = new SleepStatusObject();
					so.setAction_time(curr_time);
					so.setAction_long(duration);
					so.setAction_type(curType);
					slist.add(so);
				}

				// 如果至少有2条，则第1条前15分钟为浅睡眠，其后为深睡眠
				if (slist.size() > 1) {
					// The split only changes chart segments. The totals were summed before it, so
					// the displayed durations still count the whole first segment under its
					// original model. Example: a 40-minute first segment becomes 15 light minutes
					// plus a 25-minute deep segment inserted at index 1; a 10-minute one becomes
					// 10 light minutes plus a zero-length deep segment.
					int first_long = slist.get(0).getAction_long();
					// A first segment shorter than 15 minutes is light sleep throughout.
					int light_long = Math.min(15, first_long);
					slist.get(0).setAction_type(2);
					slist.get(0).setAction_long(light_long);
					SleepStatusObject object = new SleepStatusObject();
					object.setAction_type(1);
					object.setAction_time(slist.get(0).getAction_time() + light_long);
					object.setAction_long(first_long - light_long);
					slist.add(1, object);
				}
				// 显示时长
				int sleep_long = deep_long + tint_long + clear_time;
				if (sleep_long > 0) {
					// Integer division already truncates, so 450 minutes shows as "07" hours and
					// "30" minutes.
					int sleep_minute = sleep_long % 60;
					int sleep_hour = 0;

					sleep_hour = (int) Math.floor(sleep_long / 60);

					sleeptime.setText(getString(
							R.string.format_how_long_slept,
							df.format(sleep_hour), df.format(sleep_minute)));
				} else {
					sleeptime
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示深睡眠时长
				if (deep_long > 0) {
					int sleep_hour = (int) Math.floor(deep_long / 60);
					int sleep_minute = deep_long % 60;
					deepsleep.setText(getString(
							R.string.format_how_long_slept,
							df.format(sleep_hour), df.format(sleep_minute)));
				} else {
					deepsleep
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示浅睡眠时长
				if (tint_long > 0) {
					int tint_hour = (int) Math.floor(tint_long / 60);
					int tint_minute = tint_long % 60;
					tintsleep.setText(getString(
							R.string.format_how_long_slept,
							df.format(tint_hour), df.format(tint_minute)));
				} else {
					tintsleep
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示清醒时长
				if (clear_time > 0) {
					int clear_hour = (int) Math.floor(clear_time / 60);
					int clear_minute = clear_time % 60;
					cleartime.setText(getString(
							R.string.format_how_long_slept,
							df.format(clear_hour), df.format(clear_minute)));
				} else {
					cleartime
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示入睡时间
				int fall_time = Integer.parseInt(list.get(0).getActionTime());
				// Clock times come from the first and last kept records without the next-day
				// shift, so 1385 shows as 23:05; minutes below 10 get a leading zero by hand.
				int weak_time = Integer.parseInt(list.get(list.size() - 1)
						.getActionTime());
				if (fall_time >= 0) {
					int fall_minute = fall_time % 60;
					int fall_hour = (int) Math.floor(fall_time / 60);

					if (fall_minute < 10 && fall_minute >= 0) {
						fallsleep.setText(String.valueOf(fall_hour) + ":0"
								+ fall_minute);
					} else {
						fallsleep.setText(String.valueOf(fall_hour) + ":"
								+ fall_minute);
					}
				}
				// 显示唤醒时间
				if (weak_time >= 0) {
					int weak_minute = weak_time % 60;
					int weak_hour = (int) Math.floor(weak_time / 60);

					if (weak_minute < 10 && weak_minute >= 0) {
						wakeup.setText(String.valueOf(weak_hour) + ":0"
								+ weak_minute);
					} else {
						wakeup.setText(String.valueOf(weak_hour) + ":"
								+ weak_minute);
					}
				}
				// 画图
				if (slist.size() > 0) {
					// The chart spans from the raw fall-asleep minute to the wake-up minute plus a
					// full day, matching the shifted segment times.
					chart.updateSeries(slist,fall_time,24*60+weak_time);
				}

			}
		}
	}

	/** 获取相对今天偏移 index_day 天的日期 */
	private String getCurDate(int index_day) {
		// Calendar is lenient, so adding a negative or large offset rolls across month and year
		// boundaries; on March 1 an offset of -1 gives the last day of February.
		Calendar calendar = Calendar.getInstance();
		int date = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, date + index_day);// 在当前日期上加 index_day 天
		Date dt = calendar.getTime();
		// The returned yyyy-MM-dd string is the day key passed to the sleep-record query.
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return ft.format(dt);
	}

	/**
	 * Created with the activity on the main thread, so messages sent from onResume update views on
	 * that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_msg:// 更新睡眠界面
				long fall_time = sleep.getFallsleep_time();
				long weak_time = sleep.getWeakup_time();
				long deep_long = sleep.getDeep_time();
				// Light-sleep time is taken as an absolute value, so a negative stored value still
				// counts.
				long tint_long = Math.abs(sleep.getTint_time());
				long clear_time = sleep.getClear_time();

				if (deep_long <= 0 && weak_time > 0) {
					deep_long = weak_time - fall_time - tint_long;
				}

				// Total sleep is wake time minus fall time. When that is not positive all parts
				// are zeroed; otherwise deep sleep is whatever remains after light and awake time.
				// Example: fall 1400, wake 1860, light 120 and awake 30 give 460 total and 310
				// deep, shown as 07:40 and 05:10.
				long sleep_long = weak_time - fall_time;
				if (sleep_long <= 0) {
					deep_long = 0;
					tint_long = 0;
					clear_time = 0;
				} else {
					deep_long = sleep_long - tint_long - clear_time;
				}

				// 显示深睡眠时长
				if (deep_long > 0) {
					int deep_hour = (int) Math.floor(deep_long / 60);
					int deep_minue = (int) (deep_long % 60);
					deepsleep.setText(getString(
							R.string.format_how_long_slept,
							df.format(deep_hour), df.format(deep_minue)));
				} else {
					deepsleep
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示浅睡眠时长
				if (tint_long > 0) {
					int tint_hour = (int) Math.floor(tint_long / 60);
					int tint_minue = (int) (tint_long % 60);
					tintsleep.setText(getString(
							R.string.format_how_long_slept,
							df.format(tint_hour), df.format(tint_minue)));
				} else {
					tintsleep
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示清醒时长
				if (clear_time > 0) {
					int clear_hour = (int) Math.floor(clear_time / 60);
					int clear_minue = (int) (clear_time % 60);
					cleartime.setText(getString(
							R.string.format_how_long_slept,
							df.format(clear_hour), df.format(clear_minue)));
				} else {
					cleartime
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示睡眠时长
				if (sleep_long > 0) {
					int sleep_hour = (int) Math.floor(sleep_long / 60);
					int sleep_minue = (int) (sleep_long % 60);
					sleeptime.setText(getString(
							R.string.format_how_long_slept,
							df.format(sleep_hour), df.format(sleep_minue)));
				} else {
					sleeptime
							.setText(getString(R.string.format_how_long_slept,
									"00", "00"));
				}
				// 显示入睡时间
				if (fall_time > 0) {
					// Minutes are taken before a day is dropped, which gives the same result since
					// 1440 is a whole number of hours; 1400 shows as 23:20 and 1860 as 7:00.
					int fall_minute = (int) (fall_time % 60);
					if (fall_time > 1440)
						fall_time -= 1440;
					int fall_hour = (int) Math.floor(fall_time / 60);
					if (fall_minute < 10 && fall_minute >= 0) {
						fallsleep.setText(String.valueOf(fall_hour) + ":0"
								+ fall_minute);
					} else {
						fallsleep.setText(String.valueOf(fall_hour) + ":"
								+ fall_minute);
					}
				}
				// 显示唤醒时间
				if (weak_time > 0) {
					int weak_minute = (int) (weak_time % 60);
					if (weak_time > 1440)
						weak_time -= 1440;
					int weak_hour = (int) Math.floor(weak_time / 60);
					if (weak_minute < 10 && weak_minute >= 0) {
						wakeup.setText(String.valueOf(weak_hour) + ":0"
								+ weak_minute);
					} else {
						wakeup.setText(String.valueOf(weak_hour) + ":"
								+ weak_minute);
					}
				}
				if (slist != null && slist.size() > 0) {
					// The chart gets the fall time after any day was subtracted, but the wake time
					// as stored.
					chart.updateSeries(slist, fall_time, sleep.getWeakup_time());
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button only closes the screen.
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
