/*
 * Lets the user set up the long-sit reminder. The user picks weekdays in a WeekDialog, a start
 * hour and an end hour on two wheels, and a sit duration in minutes in a number dialog. Pressing
 * the toggle button checks the choices, saves them through `application`, and broadcasts a
 * `LongSitEntity` that turns the reminder on or off. `weekDays` and `field.repeat` are set by
 * `getTimeField`, `start` and `end` by the wheel listener, and `isOpen` mirrors the stored enable
 * flag, so the toggle reads whatever these last held.
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.utils.WeekDialog;
import com.belmetro.watch.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 长时间坐定提醒设置界面
 * 
 */
public class LongSitActivity extends BaseActivity implements
		WeekDialog.WeekSelectListener, OnItemSelectedListener {

	private ImageButton back_btn;
	private ImageButton submit;
	private LinearLayout longsit_layout;
	private LinearLayout week_layout;
	private LinearLayout steps_layout;
	private TextView long_time_v;
	private TextView weeks_v;
	private LongSitEntity longEntity = new LongSitEntity();
	private TimeField field = new TimeField();
	/**
	 * Fixed step count sent with every broadcast and saved alongside it.
	 */
	private final byte steps = 30;
	/**
	 * Default sit duration in minutes, used when the duration text is empty.
	 */
	private final byte time = 30;
	ArrayList<TimeField> tlist = new ArrayList<TimeField>();
	private ImageButton longOpenbtn;
	private int isOpen = 0;

	private WeekDialog weekDialog;
	private int[] mWeeks;
	private String[] weekArray;

	List<String> hourData = new ArrayList<String>();
	List<String> minData = new ArrayList<String>();
	private WheelView startWV;
	private WheelView endWV;
	/**
	 * Start and end hours are read back from `application` rather than from these fields.
	 */
	private byte TShour;// 开始时间
	private byte TEhour;// 结束时间

	/**
	 * Wheel indices, not hours: start index i means hour 8+i, end index i means hour 9+i.
	 */
	int start, end;
	private int[] weekDays = new int[8];
	/**
	 * Message code that makes the handler redraw the weekday label through `initDays` from
	 * `weekDays`.
	 */
	private final int select_day = 16;
	private Handler handler = new Handler() {
		@Override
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
		// The no-title feature has to be requested before `setContentView` adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_sit_setting_layout);
		// Loaded before `initData`, because its call to `initDays` indexes this array.
		weekArray = context.getResources().getStringArray(R.array.weekdays);
		initUI();
		initData();
	}

	private void initUI() {
		week_layout = (LinearLayout) findViewById(R.id.week_layout);
		longsit_layout = (LinearLayout) findViewById(R.id.longsit_layout);
		steps_layout = (LinearLayout) findViewById(R.id.steps_layout);
		longsit_layout.setOnClickListener(LongSitActivity.this);
		week_layout.setOnClickListener(LongSitActivity.this);
		steps_layout.setOnClickListener(LongSitActivity.this);
		long_time_v = (TextView) findViewById(R.id.long_time);
		weeks_v = (TextView) findViewById(R.id.weekdays);
		// `mWeeks` is still null here; `initData` replaces this dialog with one built from the
		// stored days.
		weekDialog = new WeekDialog(context, mWeeks);
		weekDialog.setWeekListener(this);

		// The start wheel lists 08:00 to 22:00 and the end wheel 09:59 to 23:59, 15 items each, so
		// equal indices always give an end one hour past the start.
		for (int i = 8; i <= 22; i++) {

			hourData.add(i < 10 ? "0" + i + ":00" : i + ":00");
		}
		for (int i = 9; i <= 23; i++) {
			minData.add(i < 10 ? "0" + i + ":59" : i + ":59");
		}
		startWV = (WheelView) findViewById(R.id.start_wv);
		endWV = (WheelView) findViewById(R.id.end_wv);
		startWV.setAdapter(new ArrayWheelAdapter<String>(
				(ArrayList<String>) hourData, hourData.size()), R.id.start_wv);
		endWV.setAdapter(new ArrayWheelAdapter<String>(
				(ArrayList<String>) minData, minData.size()), R.id.end_wv);
		startWV.setOnItemSelectedListener(this);
		endWV.setOnItemSelectedListener(this);

		submit = (ImageButton) findViewById(R.id.submit_btn);
		submit.setOnClickListener(LongSitActivity.this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(LongSitActivity.this);
		longOpenbtn = (ImageButton) findViewById(R.id.long_sit_btn);
		longOpenbtn.setOnClickListener(LongSitActivity.this);
	}

	private void initData() {
		int[] weeks = new int[8];
		int i = 0;
		// Days are stored as a comma-separated list of 0/1 flags, such as "1,0,1,0,0,0,0,0", which
		// is the format written in `onClick`.
		String weekString = application.getLongSitWeekDays();
		L.i("weekString = " + weekString);
		String[] weekStrs = weekString.split(",");
		if (weekStrs != null && weekStrs.length > 0) {
			// If a part fails to parse, the loop stops and that flag and all later ones stay 0.
			try {
				for (i = 0; i < weekStrs.length; i++) {
					weeks[i] = Integer.parseInt(weekStrs[i]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			getTimeField(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(LongSitActivity.this);
			initDays(weeks);
		}
		L.e("weekString = " + weekString);
		long_time_v.setText("" + application.getLongSitTime());

		byte currentStart = application.getLongSitStart();
		byte currentEnd = application.getLongSitEnd();
		L.e("start = " + currentStart + " , end = " + currentEnd);
		if (currentStart > 0) {
			// Converts the stored hour to a wheel index, e.g. a start of 10 gives index 2
			// ("10:00") and an end of 18 gives 18-9=9 ("18:59"); a stored value of 0 or less
			// selects the first item.
			startWV.setCurrentItem(currentStart - 8);
			start = currentStart - 8;

		} else {
			startWV.setCurrentItem(0);
			start = 0;
		}
		if (currentEnd > 0) {
			endWV.setCurrentItem(currentEnd - 9);
			end = currentEnd - 9;
		} else {
			endWV.setCurrentItem(0);
			end = 0;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a device is bonded but not connected, starting the service lets a connection come
		// up before the toggle needs one.
		boolean hasBond = application.getBonded();
		if (hasBond) {
			if (!(application.isConnected)) {
				startService(new Intent(LongSitActivity.this,
						BlueToothService.class));
			}
		}
		isOpen = application.getLongSitEnable() ? 1 : 0;
		// The button is selected while the reminder is off, so its selected state shows "off".
		if (isOpen == 0) {
			longOpenbtn.setSelected(true);
		} else {
			longOpenbtn.setSelected(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.week_layout:
			week_layout.setSelected(true);
			weekDialog.show();
			break;
		case R.id.longsit_layout:
			longsit_layout.setSelected(true);
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.long_per)+"("
					+getResources().getString(R.string.mintue_unit)+")")
					.setView(et)
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									longsit_layout.setSelected(false);
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.submit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String minutes = et.getText().toString();
									// The watch takes the duration as one byte, 0 to 127: a longer
									// one leaves the shown duration as it was.
									if (minutes.length() < 4 && (minutes.equals("") || Integer.parseInt(minutes) <= Byte.MAX_VALUE))
										long_time_v.setText(minutes);
									dialog.dismiss();
									longsit_layout.setSelected(false);
								}
							}).create();
			dialog.show();
			break;

		case R.id.long_sit_btn:
			// Turning the reminder off is always allowed; turning it on needs at least one day,
			// that is a nonzero repeat mask.
			if ((isOpen != 0) || (field.repeat > 0)) {
			} else {
				Toast.makeText(
						LongSitActivity.this,
						getResources()
								.getString(R.string.setting_not_finish), 50)
						.show();
				return;
			}
			// Compares the hour parts of the labels, e.g. start "22:00" (22) against end "21:59"
			// (21) fails and shows a toast naming the start time.
			if (Integer.parseInt(minData.get(end).split(":")[0]) > Integer
					.parseInt(hourData.get(start).split(":")[0])) {
			} else {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.end_time_greater_start_time)
								+ " " + hourData.get(start), Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (application.isConnected) {

			} else {
				Toast.makeText(
						LongSitActivity.this,
						getResources().getString(
								R.string.ble_disconnet), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String t;
			// Stores the hours parsed from the labels, e.g. "10:00" gives 10; the entity then
			// reads them back from storage.
			application
					.editLongSitStart((byte) Integer.parseInt(hourData
							.get(start).split((":"))[0]));
			application.editLongSitEnd((byte) Integer.parseInt(minData
					.get(end).split((":"))[0]));
			longEntity.setDays(weekDays);

			longEntity.setStart(application.getLongSitStart());
			longEntity.setEnd(application.getLongSitEnd());
			longEntity.setSteps(steps);
			longEntity.setReapte((byte) field.getRepeat());
			StringBuffer bufr = new StringBuffer();
			// Joins the flags with commas, e.g. {1,0,1,0,0,0,0,0} gives "1,0,1,0,0,0,0,0", the
			// form that `initData` and `cancelSetting` split.
			if (weekDays != null && weekDays.length > 0) {
				for (int i = 0; i < weekDays.length; i++) {
					if (i != weekDays.length - 1) {
						bufr.append(weekDays[i] + ",");
					} else {
						bufr.append(weekDays[i]);
					}
				}
			}
			String weeks = bufr.toString();
			application.editLongSitWeekDays(weeks);
			L.i("weeks = " + weeks);
			application.editLongSitSteps(steps);
			application.editLongSitReapte((byte) field.getRepeat());
			t = long_time_v.getText().toString();
			if (t.equals("") || t == null) {
				longEntity.setSit(time);
				application.editLongSitTime(time);
			} else {
				// The number-only input keeps parseInt to digits, and the dialog lets through no
				// more than 127, so the byte cast keeps the value.
				longEntity.setSit((byte) Integer.parseInt(t));
				application.editLongSitTime((byte) Integer.parseInt(t));
			}
			// Flips the current state: off becomes on, with the button unselected and the flag
			// saved as true, and on becomes off the other way round.
			if (isOpen == 0) {
				longSitOpenOrClose(true, longEntity);
				longOpenbtn.setSelected(false);
				application.editLongSitEnable(true);
			} else {
				longSitOpenOrClose(false, longEntity);
				longOpenbtn.setSelected(true);
				application.editLongSitEnable(false);
			}

			break;

		}
	}

	@Override
	public int[] getTimeField(int[] days) {
		weekDays = days;
		field.repeat = 0;
		if (days != null && days.length > 0) {
			for (int i = 0; i < days.length; i++) {
				if (days[i] == 1) {
					// `Math.pow` returns a double; the compound `+=` narrows the sum back to int.
					field.repeat += Math.pow(2, i);
				}
			}
		}
		handler.sendEmptyMessage(select_day);
		return days;
	}

	/**
	 * Builds the label from `weekArray` for selected indices 0 to 6, with a space before every
	 * name but the first entry's; index 7 adds no text.
	 */
	private void initDays(int[] weeks) {
		if (weeks == null || weeks.length <= 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		int index = 0;
		for (int select : weeks) {
			if (select == 1) {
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

	private void longSitOpenOrClose(boolean isOpen, LongSitEntity longsitentity) {
		// Sends a broadcast with action "AskAction", carrying the `long_notic` action key and the
		// entity with its open byte set, for any receiver of that action. It also updates
		// `this.isOpen` so the next toggle goes the other way.
		Intent askIntent = new Intent("AskAction");
		if (isOpen) {
			this.isOpen = 1;
			longsitentity.setOpen((byte) 1);

		} else {
			this.isOpen = 0;
			longsitentity.setOpen((byte) 0);
		}
		askIntent.putExtra("action_key", AskAction.long_notic);
		askIntent.putExtra("long_sit", longsitentity);
		sendBroadcast(askIntent);
	}

	@Override
	public void dismissListener() {
		week_layout.setSelected(false);
	}

	@Override
	public void cancelSetting() {
		int[] weeks = new int[8];
		int i = 0;
		String[] weekStrs = application.getLongSitWeekDays().split(",");
		if (weekStrs != null && weekStrs.length > 1) {
			for (i = 0; i < weekStrs.length; i++) {
				weeks[i] = Integer.parseInt(weekStrs[i]);
			}
			getTimeField(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(LongSitActivity.this);
		}
	}

	@Override
	public void onItemSelected(int index, int id) {
		switch (id) {
		case R.id.start_wv:
			start = index;
			break;
		case R.id.end_wv:
			end = index;
			break;
		default:
			break;
		}
	}

}
