/*
 * Lists the account's stored alarm clocks and sends the enabled ones to the connected watch.
 * Clocks are loaded through SmaDao. A ContentObserver on Sma.Clock.CONTENT_URI reloads and resends
 * them when that data changes while connected, and the submit button resends on demand. Tapping a
 * row opens ClockSettingActivity to edit it, the add button opens it empty, and a long press
 * deletes a clock after confirmation. initClocks turns enabled ClockEntity rows into TimeFields,
 * and clockSetting packs these into records and broadcasts them as an AskAction clock command.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.MyApplication;
import com.belmetro.adapter.ClockAdapter;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.SettingCMD;
import com.belmetro.ble.CmdManager;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.watch.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ClockListActivity extends Activity implements View.OnClickListener {

	MyApplication application;
	private String userAccount;

	private ImageView back_btn, add_btn;// 返回按钮和添加按钮
	private Button submit_btn;
	private TextView no_click;
	private Context context;

	/**
	 * Starts empty rather than null, so the adapter built in initUI has a list before onCreate
	 * loads the database.
	 */
	private ArrayList<ClockEntity> clist = new ArrayList<ClockEntity>();
	private ListView clistview;
	private ClockAdapter adapter;
	private SmaDao dao;
	private String[] weekArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_list_layout);

		// initUI runs before application is assigned; the observer it registers reads application
		// only when a change arrives.
		initUI();

		application = (MyApplication) getApplication();
		userAccount = application.getAccount();
		context = this;
		no_click.setVisibility(View.VISIBLE);
		dao = new SmaDao(ClockListActivity.this);
		// A null or empty result keeps the no_click hint visible and leaves the adapter untouched.
		clist = dao.queryClockList(userAccount);

		if (clist != null && clist.size() > 0) {
			no_click.setVisibility(View.GONE);
			adapter.updateAdapter(clist);
		}

		submit_btn.setEnabled(true);
		submit_btn.setSelected(false);
		submit_btn.setTextColor(Color.BLACK);
	}

	private void initUI() {
		// Passing true also reports changes to URIs below Sma.Clock.CONTENT_URI; the observer is
		// removed in onDestroy.
		this.getContentResolver().registerContentObserver(
				Sma.Clock.CONTENT_URI, true, clockObserver);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		add_btn = (ImageView) findViewById(R.id.add_btn);

		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);

		clistview = (ListView) findViewById(R.id.clock_list);

		weekArray = getResources().getStringArray(R.array.days);
		adapter = new ClockAdapter(ClockListActivity.this, clist, weekArray);
		clistview.setAdapter(adapter);
		clistview.setOnItemClickListener(itemListener);
		clistview.setOnItemLongClickListener(longListener);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

		no_click = (TextView) findViewById(R.id.no_click);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ClockListActivity.this.getContentResolver().unregisterContentObserver(
				clockObserver);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.submit_btn:
			// Reloads from the database first, so the clocks sent match what is stored.
			if (application.isConnected) {
				clist = dao.queryClockList(userAccount);
				initClocks(clist);
			} else
				Toast.makeText(ClockListActivity.this,
						getResources().getString(R.string.ble_disconnet),
						Toast.LENGTH_SHORT).show();
			break;

		case R.id.add_btn:
			// Adding is allowed only below 8 clocks, which matches the 3-bit index field (0 to 7)
			// in each packed record.
			if (clist != null && clist.size() < 8) {
				Intent addintent = new Intent(ClockListActivity.this,
						ClockSettingActivity.class);
				startActivity(addintent);
			}
			break;

		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> root, View v, int position,
				long id) {
			// The entity travels as an Intent extra, so ClockEntity must be Serializable or
			// Parcelable.
			ClockEntity c = (ClockEntity) adapter.getItem(position);
			Intent addIntent = new Intent(ClockListActivity.this,
					ClockSettingActivity.class);
			addIntent.putExtra("isModify", true);
			addIntent.putExtra("clock_entity", c);
			startActivity(addIntent);
		}
	};

	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> root, View v,
				int position, final long id) {
			 AlertDialog dialog = new AlertDialog.Builder(context)
             .setTitle(getResources().getString(R.string.del_title))
             .setMessage(getResources().getString(R.string.delclock))
             .setNegativeButton(getResources().getString(R.string.cancel),
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog,
                                 int which) {
                             dialog.dismiss();
                         }
                     })
             .setPositiveButton(getResources().getString(R.string.submit),
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog,
                                 int which) {
                             // Deletes by row id without reloading the list here; the refresh and
                             // resend rely on clockObserver.
                             dao.delClock(id);
                         }
                     }).create();
     dialog.show();
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
	};

	/**
	 * Builds the same 23-byte named records as the XiaoQ branch of clockSetting, but only returns
	 * the bytes. A null or empty list, or one with no enabled clocks, gives an empty array.
	 */
	public static byte[] getBytesByClockList(ArrayList<ClockEntity> list) {

		byte[] extra = new byte[] {};
		if (list != null && list.size() > 0) {

			ArrayList<TimeField> tlist = new ArrayList<TimeField>();
			for (ClockEntity c : list) {
				// Only clocks whose openOrClose is 1 are packed; disabled ones are skipped and
				// take no index.
				if (c.getOpenOrClose() == 1) {
					TimeField field = new TimeField();
					field.setYear((byte) c.getYear());
					field.setMonth((byte) c.getMonth());
					field.setDay((byte) c.getDay());
					field.setRepeat((byte) c.getRepeat());
					field.tag = c.getClockName();
					String timeString = c.getClock_time();
					if (timeString != null && !timeString.equals("")) {
						// clock_time is read as hour:minute, e.g. "07:30" gives hour 7 and minute
						// 30; an empty time leaves both fields unset.
						String[] t = timeString.split(":");
						field.setHour((byte) Integer.parseInt(t[0]));
						field.setMintue((byte) Integer.parseInt(t[1]));

					}
					tlist.add(field);
				}
			}
			// The first enabled clock gets index 0, and the index rises by one per record.
			byte id = 0;
			if (id > 7) {
				id = 0;
			}
			ArrayList<Byte> clist = new ArrayList<Byte>();
			for (TimeField time : tlist) {

				// Bytes 0 to 4 hold the packed fields and bytes 5 to 22 the UTF-8 name, leaving 18
				// bytes for the name, with unused bytes left 0.
				byte[] clock_coured_bytes = new byte[23];
				byte repeat = (byte) time.repeat;
				byte year = time.year;
				byte month = time.month;
				byte day = time.day;
				byte hour = time.hour;
				byte min = time.mintue;

				// 前5字节按位打包重复、序号、时分及年月日，其后为闹钟名称
				clock_coured_bytes[4] = repeat;
				// Read as one 40-bit big-endian value, bytes 0 to 3 hold year (6 bits), month (4),
				// day (5), hour (5), minute (6), index (3) and three zero bits. Example: hour 7,
				// minute 30, index 0 gives byte 2 = 0x70 | 0x07 = 0x77 and byte 3 = 0x80, the low
				// minute bits 10 moved to the top.
				clock_coured_bytes[3] = (byte) ((id << 3) | (min << 6));
				clock_coured_bytes[2] = (byte) ((hour << 4) | (min >> 2));
				// Example: day 15, month 6, hour 7 gives 0x1E | 0x80 | 0 = 0x9E; with year 24,
				// byte 0 is 0x60 | 0x01 = 0x61.
				clock_coured_bytes[1] = (byte) ((day << 1) | (month << 6) | (hour >> 4));
				clock_coured_bytes[0] = (byte) ((year << 2) | (month >> 2));

				try {
					byte[] b = time.tag.getBytes("utf-8");
					int l = b.length;
					for (int i = 0; i < l; i++) {
						clock_coured_bytes[i + 5] = b[i];
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each record is appended whole, padding included, so the result is 23 bytes per
				// enabled clock.
				for (byte c : clock_coured_bytes) {
					clist.add(c);
				}
				id++;
			}

			extra = new byte[clist.size()];

			for (int j = 0; j < extra.length; j++) {
				extra[j] = clist.get(j);
			}
		} 
		return extra;
	}

	/**
	 * Packs each TimeField with the same bit layout as getBytesByClockList, wraps the bytes with
	 * CmdManager.GetCmdBytes under setting_cmd and broadcasts them. The XiaoQ flag set in
	 * BondActivity picks both the record size and the key. For example, 3 clocks give 15 payload
	 * bytes under clock_key, or 69 under clock_key_2.
	 */
	public void clockSetting(List<TimeField> tlist) {
		boolean isXiaoQ = application.getChoseXiaoQ();
		if (tlist != null && tlist.size() > 0) {
			byte id = 0;
			if (id > 7) {
				id = 0;
			}
			ArrayList<Byte> clist = new ArrayList<Byte>();
			for (TimeField time : tlist) {

				byte[] cmd_bytes;
				// XiaoQ records carry the name after the five packed bytes; other models send only
				// the packed bytes.
				if (isXiaoQ)
					cmd_bytes = new byte[23];
				else
					cmd_bytes = new byte[5];

				byte repeat = (byte) time.repeat;
				byte year = time.year;
				byte month = time.month;
				byte day = time.day;
				byte hour = time.hour;
				byte min = time.mintue;

				// 前5字节按位打包重复、序号、时分及年月日
				cmd_bytes[4] = repeat;
				cmd_bytes[3] = (byte) ((id << 3) | (min << 6));
				cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));
				cmd_bytes[1] = (byte) ((day << 1) | (month << 6) | (hour >> 4));
				cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
				if (isXiaoQ) {
					try {
						byte[] b = time.tag.getBytes("utf-8");
						int l = b.length;
						for (int i = 0; i < l; i++) {
							cmd_bytes[i + 5] = b[i];
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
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

				byte[] cmd;
				if (isXiaoQ)
					cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key_2, cmd_bytes);
				else
					cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key, cmd_bytes);

				Intent askIntent = new Intent();
				askIntent.setAction("AskAction");
				askIntent.putExtra("action_key", AskAction.clock_action);
				// Receivers read the command under this exact extra key.
				askIntent.putExtra("clock_btyes", cmd);
				this.sendBroadcast(askIntent);
			}
		} else {
			// A null or empty list still sends the clock command, with an empty payload.
			byte[] cmd;

			if (isXiaoQ)
				cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key_2, new byte[] {});
			else
				cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, SettingCMD.clock_key, new byte[] {});

			Intent askIntent = new Intent("AskAction");
			askIntent.putExtra("action_key", AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			this.sendBroadcast(askIntent);
		}
	}

	/**
	 * The Handler is created with the activity on the main thread, so onChange runs there.
	 */
	private ContentObserver clockObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// While disconnected, only a toast is shown; the list and the no_click hint stay as
			// they were.
			if (!application.isConnected) {
				Toast.makeText(ClockListActivity.this,
						getResources().getString(R.string.ble_disconnet),
						Toast.LENGTH_SHORT).show();
			} else {
				clist = dao.queryClockList(userAccount);
				if (clist != null && clist.size() > 0) {
					no_click.setVisibility(View.GONE);
				} else {
					no_click.setVisibility(View.VISIBLE);
				}
				adapter.updateAdapter(clist);
				
				initClocks(clist);
			}

		};
	};

	/**
	 * Sends the enabled clocks through clockSetting. A list holding only disabled clocks reaches
	 * clockSetting empty, which sends an empty payload just as the else branch here does.
	 */
	private void initClocks(ArrayList<ClockEntity> clock_list){
		ArrayList<TimeField> clock_list_toDevice = new ArrayList<TimeField>();
		if (clock_list != null && clock_list.size() > 0) {
			for (ClockEntity c : clock_list) {
				if (c.getOpenOrClose() == 1) {
					TimeField field = new TimeField();
					field.setYear((byte) c.getYear());
					field.setMonth((byte) c.getMonth());
					field.setDay((byte) c.getDay());
					field.setRepeat((byte) c.getRepeat());
					field.tag = c.getClockName();
					String timeString = c.getClock_time();
					if (timeString != null && !timeString.equals("")) {
						String[] t = timeString.split(":");
						field.setHour((byte) Integer.parseInt(t[0]));
						field.setMintue((byte) Integer.parseInt(t[1]));

					}
					clock_list_toDevice.add(field);
				}
			}

			clockSetting(clock_list_toDevice);
			// The button shows as selected and disabled while sending. SystemClock.sleep then
			// blocks the calling thread, the main thread for both callers, for 200 ms before the
			// button is restored.
			submit_btn.setSelected(true);
			submit_btn.setEnabled(false);
			submit_btn.setTextColor(Color.WHITE);

			SystemClock.sleep(200);
			submit_btn.setEnabled(true);
			submit_btn.setSelected(false);
			submit_btn.setTextColor(Color.BLACK);
		} else {

			// Picks the key from the XiaoQ flag, as clockSetting does, and sends an empty payload.
			byte[] cmd = CmdManager.GetCmdBytes(SettingCMD.setting_cmd, application.getChoseXiaoQ() ? SettingCMD.clock_key_2 : SettingCMD.clock_key, new byte[] {});

			Intent askIntent = new Intent("AskAction");
			askIntent.putExtra("action_key", AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			this.sendBroadcast(askIntent);
		}

	}
}
