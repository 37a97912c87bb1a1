/*
 * Sets up a new watch alarm or edits an existing one: two wheels pick hour and minute, a weekday
 * dialog picks the repeat days, and a text dialog sets a short label. Weekday choices arrive
 * through getTimeField, which stores them in weekDays and folds them into a repeat bitmask on the
 * shared TimeField. On submit, the alarm is either inserted on a background thread or updated
 * through modifyClock, and both paths refuse to save until at least one weekday is chosen.
 * clockSetting packs TimeField entries into five-byte records and broadcasts them as a clock
 * command.
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.SettingCMD;
import com.belmetro.ble.CmdManager;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.utils.WeekDialog;
import com.belmetro.watch.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements
		WeekDialog.WeekSelectListener, OnItemSelectedListener {

	private LinearLayout week_layout;
	private TextView weeks_v;
	private SmaDao dao;
	private TextView name_v;
	private WeekDialog weekDialog;
	/**
	 * Stays null when the first WeekDialog is built in initUI; onResume builds a new dialog with
	 * the stored weekdays in edit mode.
	 */
	private int[] mWeeks;

	private ImageButton back_btn;
	private LinearLayout name_layout;

	private ImageButton submit;
	private String weekArray[];

	List<String> hourData = new ArrayList<String>();
	List<String> minData = new ArrayList<String>();
	private WheelView hourWV;
	private WheelView minuteWV;
	/**
	 * Hour and minute currently shown on the wheels, updated by onItemSelected and by onResume in
	 * edit mode.
	 */
	private byte Thour;
	private byte TMinute;
	private String userAccount;

	/**
	 * Single TimeField reused for every submit; its repeat bitmask is what the submit checks look
	 * at.
	 */
	private TimeField field = new TimeField();
	private byte year;
	private byte month;
	private byte day;

	ArrayList<TimeField> tlist = new ArrayList<TimeField>();
	private ClockEntity clockEntity;
	private byte currentHour;
	private byte currentMinute;
	private boolean weekDialogisChecked;
	/**
	 * Weekdays the clock had when editing started, so cancelSetting can restore them.
	 */
	private int[] cancelWeeks = null;
	boolean isModify = false;
	/**
	 * Filled by getTimeField; indexes 0 to 6 map to Monday through Sunday in the ClockEntity
	 * setters.
	 */
	private int[] weekDays = new int[8];

	private final int select_day = 0x10;
	/**
	 * A Handler built without a looper runs on the thread that creates the activity, so the
	 * weekday label is refreshed there after getTimeField posts select_day.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case select_day:
				initDays(weekDays);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_add_layout);
		// Account and weekday names must be loaded before initUI and before any weekday label is
		// built by initDays.
		userAccount = application.getAccount();
		weekArray = context.getResources().getStringArray(R.array.weekdays);
		initUI();
		dao = new SmaDao(context);
	}

	/**
	 * get current time
	 */
	private void getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Year is stored as years since 2000, masked to 6 bits (0 to 63); month is converted from
		// Calendar's 0-based value to 1 to 12.
		byte year = (byte) ((c.get(Calendar.YEAR) - 2000) & 0X3F);
		byte month = (byte) ((c.get(Calendar.MONTH) + 1));
		byte day = (byte) (c.get(Calendar.DAY_OF_MONTH));
		byte hour = (byte) (c.get(Calendar.HOUR_OF_DAY));
		byte mintue = (byte) (c.get(Calendar.MINUTE));

		currentHour = hour;
		currentMinute = mintue;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * init view
	 */
	private void initUI() {
		week_layout = (LinearLayout) findViewById(R.id.week_layout);
		name_layout = (LinearLayout) findViewById(R.id.name_layout);

		name_layout.setOnClickListener(this);
		week_layout.setOnClickListener(this);

		weeks_v = (TextView) findViewById(R.id.weekdays);
		name_v = (TextView) findViewById(R.id.clock_name);
		// mWeeks is still null here, so this dialog starts with no weekdays passed in.
		weekDialog = new WeekDialog(context, mWeeks);
		weekDialog.setWeekListener(this);

		// Entries are zero-padded strings whose list index equals their value, so "07" sits at
		// index 7.
		for (int i = 0; i < 24; i++) {
			hourData.add(i < 10 ? "0" + i : "" + i);
		}

		for (int i = 0; i < 60; i++) {
			minData.add(i < 10 ? "0" + i : "" + i);
		}

		hourWV = (WheelView) findViewById(R.id.hour_wv);
		minuteWV = (WheelView) findViewById(R.id.mintue_wv);
		hourWV.setOnItemSelectedListener(this);
		minuteWV.setOnItemSelectedListener(this);

		hourWV.setAdapter(new ArrayWheelAdapter<String>((ArrayList<String>) hourData, hourData.size()),
				R.id.hour_wv);
		minuteWV.setAdapter(new ArrayWheelAdapter<String>((ArrayList<String>) minData, minData.size()),
				R.id.mintue_wv);

		// Both wheels start at the device's current hour and minute, and Thour/TMinute are seeded
		// to match in case the user never scrolls.
		Date date = new Date();
		int hours = date.getHours();
		int minutes = date.getMinutes();

		Thour = (byte) hours;
		TMinute = (byte) minutes;
		hourWV.setCurrentItem(hours);
		minuteWV.setCurrentItem(minutes);

		submit = (ImageButton) findViewById(R.id.submit_btn);
		submit.setOnClickListener(this);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes today's date and time on every resume, because submit stamps the clock with
		// these values.
		getCurrentTime();
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("isModify", false);
		if (isModify) {
			clockEntity = (ClockEntity) intent
					.getSerializableExtra("clock_entity");
			// Stored time is "HH:mm" text, split back into the two wheel positions.
			String time[] = clockEntity.getClock_time().split(":");
			int hours = Integer.parseInt(time[0]);
			int minutes = Integer.parseInt(time[1]);
			Thour = (byte) hours;
			TMinute = (byte) minutes;
			hourWV.setCurrentItem(hours);
			minuteWV.setCurrentItem(minutes);
			// Weekday flags are gathered in Monday-to-Sunday order, matching weekArray and the
			// weekDays indexes.
			int[] weeks = new int[] { clockEntity.getMon_day(),
					clockEntity.getTues_day(), clockEntity.getWes_day(),
					clockEntity.getThur_day(), clockEntity.getFrid_day(),
					clockEntity.getSta_day(), clockEntity.getSun_day() };
			// Restoring the saved repeat mask lets an unchanged edit pass the repeat check on
			// submit.
			field.repeat = clockEntity.getRepeat();
			cancelWeeks = weeks;
			initDays(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(this);
			name_v.setText(clockEntity.getClockName());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.week_layout:
			week_layout.setSelected(true);
			weekDialog.show();
			weekDialogisChecked = true;
			break;
		case R.id.submit_btn:
			if (isModify) {
				// An edit is rejected while no weekday is selected, the same as a new clock.
				if (field.repeat <= 0) {
					Toast.makeText(
							this,
							getResources().getString(R.string.setting_not_finish),
							50).show();
					return;
				}
				modifyClock();

			} else {
				tlist.clear();
				field.year = year;
				field.month = month;

				// 未设置重复的周天时提示设置未完成
				if (field.repeat <= 0) {
					Toast.makeText(
							this,
							getResources().getString(R.string.setting_not_finish),
							0).show();
					return;
				}

				// 未设置重复周天且设置的时或分小于当前时分时加一天
				if ((field.repeat <= 0)
						&& ((Thour < currentHour) | (TMinute < currentMinute))) {
					field.day = (byte) (day + 1);
				} else {
					field.day = day;
				}
				field.hour = Thour;
				field.mintue = TMinute;
				tlist.add(field);
				clockEntity = new ClockEntity();
				// Copies the first seven weekDays flags into the entity's per-day fields, Monday
				// first.
				for (int j = 0; j < weekDays.length; j++) {
					clockEntity.setMon_day(weekDays[0]);
					clockEntity.setTues_day(weekDays[1]);
					clockEntity.setWes_day(weekDays[2]);
					clockEntity.setThur_day(weekDays[3]);
					clockEntity.setFrid_day(weekDays[4]);
					clockEntity.setSta_day(weekDays[5]);
					clockEntity.setSun_day(weekDays[6]);
				}

				setClock_timeFormat(Thour, TMinute);
				clockEntity.setOpenOrClose(1);

				clockEntity.setAccount(userAccount);
				clockEntity.setClockName(name_v.getText().toString());
				clockEntity.setYear(year);
				clockEntity.setMonth(month);
				clockEntity.setDay(day);
				clockEntity.setRepeat(field.repeat);
				// The insert runs on a worker thread, and finish() is called at once without
				// waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						dao.addNewClock(userAccount, clockEntity);
					}
				}).start();

			}
			finish();
			break;
		case R.id.name_layout:
			name_layout.setSelected(true);
			final EditText et = new EditText(this);
			// Input is capped at 6 characters here, and the byte check in the positive button
			// applies a second limit of 18 UTF-8 bytes.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(
							getResources().getString(R.string.clock_label))
							.setView(et)
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									try {
										name_layout.setSelected(false);
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing设为true，使dismiss能关闭对话框
										field.set(dialog, true);
										dialog.dismiss();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}

								}

							})
					// 设置一个PositiveButton
					.setPositiveButton(getResources().getString(R.string.submit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String tag = et.getText().toString();
									if (!TextUtils.isEmpty(tag)) {
										try {
											byte[] b = tag.getBytes("UTF-8");
											if (b.length > 18) {
												Toast.makeText(ClockSettingActivity.this,
														R.string.the_lable_is_too_long, Toast.LENGTH_SHORT).show();
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField("mShowing");
												field.setAccessible(true);
												// Setting mShowing to false keeps the dialog open
												// after the button click, so the user can shorten a
												// label that is too long.
												field.set(dialog, false);
											} else {
												name_v.setText(tag);
												name_layout.setSelected(false);
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
												dialog.dismiss();
											}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (NoSuchFieldException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										}
									}

								}
							}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置时间显示格式
	 * 
	 * @param hour
	 * @param min
	 */
	private void setClock_timeFormat(byte hour, byte min) {
		// Zero-pads each part to two digits, e.g. 7 and 5 give "07:05" and 13 and 5 give "13:05".
		if (hour < 10 && min < 10)
			clockEntity.setClock_time("0" + hour + ":" + "0" + min);
		else if (hour < 10 && min >= 10)
			clockEntity.setClock_time("0" + hour + ":" + min);
		else if (hour >= 10 && min >= 10)
			clockEntity.setClock_time(hour + ":" + min);
		else
			clockEntity.setClock_time(hour + ":" + "0" + min);
	}

	/**
	 * 修改已设置的闹钟
	 */
	private void modifyClock() {
		if (clockEntity != null) {
			setClock_timeFormat(Thour, TMinute);
			clockEntity.setClockName(name_v.getText().toString());
			// Weekdays are overwritten only if the weekday dialog was opened in this session;
			// otherwise the values loaded in onResume stay.
			if (weekDialogisChecked) {
				for (int j = 0; j < weekDays.length; j++) {
					clockEntity.setMon_day(weekDays[0]);
					clockEntity.setTues_day(weekDays[1]);
					clockEntity.setWes_day(weekDays[2]);
					clockEntity.setThur_day(weekDays[3]);
					clockEntity.setFrid_day(weekDays[4]);
					clockEntity.setSta_day(weekDays[5]);
					clockEntity.setSun_day(weekDays[6]);
				}
			}
			clockEntity.setYear(year);
			clockEntity.setMonth(month);
			clockEntity.setDay(day);
			clockEntity.setRepeat(field.repeat);
			
			// The row is matched by the entity's _id, and the activity closes only when at least
			// one row is reported changed.
			int rt = dao.modifyClock(clockEntity.get_id(), clockEntity);
			if (rt > 0) {
				Toast.makeText(context, "操作成功", 80).show();
				finish();
			}
		}
	}

	/**
	 * @param tlist
	 *            设置的闹钟列表
	 */
	public void clockSetting(List<TimeField> tlist) {
		if (tlist == null || tlist.size() <= 0) {
			return;
		}
		// id starts at 0 for each call and goes up by one per TimeField, so it tags each record
		// with its position in the list.
		byte id = 0;
		if (id > 7) {
			id = 0;
		}
		ArrayList<Byte> clist = new ArrayList<Byte>();

		for (TimeField time : tlist) {
			byte year = time.year;
			byte month = time.month;
			byte day = time.day;
			byte hour = time.hour;
			byte min = time.mintue;
			byte flag = (byte) time.repeat;
			// Bit layout: byte0 holds the year in bits 2–7 and the high two month bits. Byte1
			// holds the low month bits at the top, the day in bits 1–5 and the hour's bit 4. Byte2
			// holds the low hour nibble and the minute's top four bits. Byte3 holds the minute's
			// low two bits and the id in bits 3–5. Byte4 is the repeat mask.
			byte cmd_bytes[] = new byte[5];
			cmd_bytes[4] = flag;
			// Shifted values are ints, and the byte cast keeps only the low 8 bits; for minute 45
			// with id 0, 45<<6 is 0xB40, which becomes 0x40.
			cmd_bytes[3] = (byte) ((min << 6) | (id << 3));
			cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));
			cmd_bytes[1] = (byte) ((month << 6) | (day << 1) | (hour >> 4));
			cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
			for (byte c : cmd_bytes) {
				clist.add(c);
			}
			id++;

		}
		if (clist != null && clist.size() > 0) {
			byte[] cmd_bytes = new byte[clist.size()];
			for (int j = 0; j < cmd_bytes.length; j++) {
				cmd_bytes[j] = clist.get(j);
			}
			// All records are joined into one payload and wrapped by CmdManager as a clock setting
			// command, then sent out as an "AskAction" broadcast.
			byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key,
					cmd_bytes);

			Intent askIntent = new Intent("AskAction");
			askIntent.putExtra("action_key", AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			sendBroadcast(askIntent);
		}

	}

	@Override
	public int[] getTimeField(int[] days) {
		this.weekDays = days;
		// Rebuilds the mask from scratch: bit i is set when days[i] is 1, so Monday and Wednesday
		// (indexes 0 and 2) give 1 + 4 = 5.
		field.repeat = 0;
		if (days != null && days.length > 0) {
			for (int i = 0; i < days.length; i++) {
				if (days[i] == 1) {
					field.repeat += Math.pow(2, i);
				}
			}
		}
		handler.sendEmptyMessage(select_day);
		return days;
	}

	/**
	 * select weekdays
	 * 
	 * @param weeks
	 */
	private void initDays(int[] weeks) {
		// A null or empty array leaves the weekday label unchanged.
		if (weeks == null || weeks.length <= 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		int index = 0;
		// Only entries equal to 1 add their weekday name; entries past index 6 are counted but add
		// nothing.
		for (int week : weeks) {
			if (week == 1) {
				if (index == 0) {
					buffer.append(weekArray[0]);
				} else if (index == 1) {
					buffer.append(" ");
					buffer.append(weekArray[1]);
				} else if (index == 2) {
					buffer.append(" ");
					buffer.append(weekArray[2]);
				} else if (index == 3) {
					buffer.append(" ");
					buffer.append(weekArray[3]);
				} else if (index == 4) {
					buffer.append(" ");
					buffer.append(weekArray[4]);
				} else if (index == 5) {
					buffer.append(" ");
					buffer.append(weekArray[5]);
				} else if (index == 6) {
					buffer.append(" ");
					buffer.append(weekArray[6]);
				}
			}
			index++;
		}
		weeks_v.setText(buffer.toString());
	}

	@Override
	public void dismissListener() {
		week_layout.setSelected(false);
	}

	/**
	 * cancel select weekdays
	 */
	@Override
	public void cancelSetting() {
		// Replays the weekdays from when editing started through getTimeField, which restores
		// weekDays, the repeat mask and the label; when creating a clock cancelWeeks is null, so
		// the mask is cleared to 0.
		getTimeField(cancelWeeks);
	}

	@Override
	public void onItemSelected(int index, int id) {
		switch (id) {
		case R.id.hour_wv:
			// Parses the wheel's zero-padded text back to a number, which equals the index for
			// these lists.
			Thour = (byte) Integer.parseInt(hourData.get(index));
			break;
		case R.id.mintue_wv:
			TMinute = (byte) Integer.parseInt(minData.get(index));
			break;
		default:
			break;
		}
	}

}
