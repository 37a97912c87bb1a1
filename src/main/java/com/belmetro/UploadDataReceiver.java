/*
 * Gathers this user's unsynced heart rate, sport, sleep and alarm rows, plus band settings and the
 * bonded device address, and uploads each group to the cloud as its own message when a broadcast
 * arrives. onReceive stores the context, preferences and sender into fields, then sync_all runs
 * six upload methods in a fixed order, each sending asynchronously through SendMsgManager. Each
 * message carries a MyPayloadCallback built with a numeric type and the objects that were sent. On
 * success that callback writes those rows back with their sync flag set to 1, so later broadcasts
 * skip them. The settings callback also records the sync day, and its success or any failed send
 * deletes the local database when the hasLogin preference is false.
 */
package com.belmetro;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.brinomex.utils.L;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.DataBaseHelper;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UploadDataReceiver extends BroadcastReceiver {

	Context context;
	SmaDao dao;

	String userAccount;
	SendMsgManager sendManager;

	SharedPreferences preference;
	/**
	 * Holds only the most recently created callback; each upload overwrites it, but every message
	 * keeps its own instance with its own type and list, so earlier callbacks are unaffected.
	 */
	private MyPayloadCallback callback;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The fields set here are read later by the asynchronous callbacks, so they must be
		// assigned before sync_all starts any send.
		this.context = context;
		preference = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		dao = new SmaDao(context);
		sendManager = SendMsgManager.getSendSerivceIntance();
		// The account comes from the broadcast extra; it filters every query and is also the
		// account matched when the success handlers mark rows as synced.
		userAccount = intent.getStringExtra("userAccount");
		sync_all(userAccount);

	}

	/**
	 * Each upload sends without waiting for the previous reply, so replies can arrive in any
	 * order; no callback depends on another.
	 */
	private void sync_all(String userAccount) {
		// upload
		L.i("upload all");
		uploadRate(userAccount);
		uploadSport(userAccount);
		uploadSleep(userAccount);
		uploadClock(userAccount);
		uploadSma(userAccount);
		uploadMac(userAccount);
	}

	private void uploadRate(String userAccount) {
		ContentResolver resolver = context.getContentResolver();
		// Only rows of this account whose sync_status is still 0 are selected, so rows marked 1 by
		// an earlier successful upload are not sent again.
		Cursor cursor = resolver.query(Sma.Rate.CONTENT_URI, null,
				"user_account = ? and sync_status = 0 ",
				new String[] { userAccount }, null);
		ArrayList<ACObject> splist = new ArrayList<ACObject>();
		// moveToFirst is needed before the do-while because a fresh cursor sits before the first
		// row; the count check keeps the loop from reading an empty cursor.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				ACObject object = new ACObject();
				object.put("user_account",
						cursor.getString(cursor.getColumnIndex("user_account")));

				object.put("rate_date",
						cursor.getString(cursor.getColumnIndex("rate_date")));
				object.put("rate_time",
						cursor.getString(cursor.getColumnIndex("rate_time")));
				object.put("rate_value",
						cursor.getInt(cursor.getColumnIndex("rate_value")));
				object.put("rate_status",
						cursor.getInt(cursor.getColumnIndex("rate_status")));
				object.put("rate_id",
						cursor.getLong(cursor.getColumnIndex("rate_id")));

				splist.add(object);
			} while (cursor.moveToNext());
		}
		cursor.close();
		L.i("uploadRate>>>>count = " + splist.size());
		// Nothing is sent when no unsynced rows exist, so no callback is created for this group.
		if (splist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			msg.put("rate_list", splist);
			msg.put("user_account", userAccount);
			// Type 4 routes the reply to the rate branch, which therefore always receives this
			// non-empty list.
			callback = new MyPayloadCallback(4, splist);
			sendManager.sendMsg(msg, callback);
		}

	}

	private void uploadSport(String userAccount) {
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(Sma.Sport.CONTENT_URI, null,
				"user_account = ? and sync_status = 0 ",
				new String[] { userAccount }, null);

		ArrayList<ACObject> splist = new ArrayList<ACObject>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				ACObject object = new ACObject();
				object.put("calorie",
						cursor.getFloat(cursor.getColumnIndex("calorie")));
				object.put("steps",
						cursor.getInt(cursor.getColumnIndex("steps")));
				object.put("sport_id",
						cursor.getLong(cursor.getColumnIndex("sport_id")));

				object.put("user_account",
						cursor.getString(cursor.getColumnIndex("user_account")));

				object.put("count_date", cursor.getString(cursor
						.getColumnIndex("count_date")));
				object.put("offset",
						cursor.getInt(cursor.getColumnIndex("offset")));
				object.put("distance",
						cursor.getFloat(cursor.getColumnIndex("distance")));
				// The mac_Address copied here later goes into the where clause that marks the row
				// synced, so it must match the stored column exactly.
				object.put("mac_Address",
						cursor.getString(cursor.getColumnIndex("mac_Address")));

				splist.add(object);
			} while (cursor.moveToNext());
		}
		L.i("uploadSport>>>>count = " + splist.size());

		cursor.close();

		if (splist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			msg.put("sport_list", splist);
			msg.put("user_account", userAccount);
			callback = new MyPayloadCallback(0, splist);
			sendManager.sendMsg(msg, callback);
		}

	}

	private void uploadSleep(String user_account) {
		// Sleep rows are read straight from the shared database helper rather than through the
		// content provider, though the success handler updates them through Sma.Sleep.CONTENT_URI.
		DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(context);
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		Cursor scursor = sdb.query("sleep", null,
				"user_account = ? and sync_status = 0",
				new String[] { user_account }, null, null, null);

		ArrayList<ACObject> sleeplist = new ArrayList<ACObject>();
		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			do {

				ACObject object = new ACObject();
				object.put("user_account",
						scursor.getString(scursor
								.getColumnIndex("user_account")));
				object.put("sleep_id",
						scursor.getLong(scursor.getColumnIndex("sleep_id")));

				object.put("mac_Address",
						scursor.getString(scursor.getColumnIndex("mac_Address")));

				object.put("action_time",
						scursor.getInt(scursor.getColumnIndex("action_time")));
				object.put("insert_time",
						scursor.getString(scursor
								.getColumnIndex("insert_time")));
				object.put("sleep_date",
						scursor.getString(scursor
								.getColumnIndex("sleep_date")));
				object.put("time_type",
						scursor.getInt(scursor.getColumnIndex("time_type")));
				object.put("sleep_type",
						scursor.getInt(scursor.getColumnIndex("sleep_type")));

				sleeplist.add(object);
			} while (scursor.moveToNext());
		}
		scursor.close();

		L.i("uploadSleep>>>>count = " + sleeplist.size());
		if (sleeplist != null && sleeplist.size() > 0) {
			ACMsg syncmsg = new ACMsg();
			syncmsg.setName("sync_all");
			syncmsg.put("sleep_list", sleeplist);
			syncmsg.put("user_account", user_account);
			// Type 1 selects the sleep branch in the callback.
			callback = new MyPayloadCallback(1, sleeplist);
			sendManager.sendMsg(syncmsg, callback);
		}

	}

	private void uploadClock(String user_account) {

		DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(context);
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		// The alarm table uses a column named sync instead of sync_status as its unsynced flag.
		Cursor scursor = sdb.query("clock_tb", null,
				"user_account = ? and sync = 0",
				new String[] { user_account }, null, null, null);
		ArrayList<ACObject> clocklist = new ArrayList<ACObject>();

		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			do {

				ACObject object = new ACObject();
				object.put("user_account", user_account);
				// The device address comes from the shared static CmdKeyValue.BLE.MacAddress, not
				// from the row; a null address is replaced with an empty string in that static
				// itself, so other readers see the empty string afterwards.
				if (null == CmdKeyValue.BLE.MacAddress) {
					CmdKeyValue.BLE.MacAddress = "";
				}
				// Because this address is later used in the success where clause, a clock row is
				// marked synced only if its stored mac_Address equals the address current at
				// upload time.
				object.put("mac_Address", CmdKeyValue.BLE.MacAddress);

				object.put("clock_id",
						scursor.getInt(scursor.getColumnIndex("clock_id")));
				object.put("name",
						scursor.getString(scursor.getColumnIndex("name")));
				object.put("clock_time",
						scursor.getString(scursor.getColumnIndex("clock_time")));
				object.put("clockOpen",
						scursor.getInt(scursor.getColumnIndex("clockOpen")));
				object.put("repeat",
						scursor.getInt(scursor.getColumnIndex("repeat")));
				object.put("year",
						scursor.getInt(scursor.getColumnIndex("year")));
				object.put("month",
						scursor.getInt(scursor.getColumnIndex("month")));
				object.put("day", scursor.getInt(scursor.getColumnIndex("day")));

				object.put("mon_day",
						scursor.getInt(scursor.getColumnIndex("mon_day")));
				object.put("tues_day",
						scursor.getInt(scursor.getColumnIndex("tues_day")));
				object.put("wes_day",
						scursor.getInt(scursor.getColumnIndex("wes_day")));
				object.put("thur_day",
						scursor.getInt(scursor.getColumnIndex("thur_day")));
				object.put("frid_day",
						scursor.getInt(scursor.getColumnIndex("frid_day")));
				object.put("sta_day",
						scursor.getInt(scursor.getColumnIndex("sta_day")));
				object.put("sun_day",
						scursor.getInt(scursor.getColumnIndex("sun_day")));

				clocklist.add(object);

			} while (scursor.moveToNext());
		}
		scursor.close();

		L.i("uploadClock>>>>count = " + clocklist.size());
		if (clocklist != null && clocklist.size() > 0) {
			ACMsg syncmsg = new ACMsg();
			syncmsg.setName("sync_all");
			syncmsg.put("clock_list", clocklist);
			syncmsg.put("user_account", user_account);
			// Type 2 selects the alarm branch.
			callback = new MyPayloadCallback(2, clocklist);
			sendManager.sendMsg(syncmsg, callback);
		}

	}

	private void uploadSma(String user_account) {
		L.i("uploadSma");
		// Defaults apply when a key was never saved: a 30-minute sit interval, a start and end of
		// 0, every switch off and an empty weekday string.
		int long_sit_min = preference.getInt("long_sit_time", 30);
		int long_sit_start = preference.getInt("long_sit_start", 0);
		int long_sit_end = preference.getInt("long_sit_end", 0);

		// Boolean switches are sent as 1 or 0; for example, a saved msg_notic of true is sent as
		// msg_notic 1.
		int msg_notic = (preference.getBoolean("msg_notic", false) ? 1 : 0);
		int call_notic = (preference.getBoolean("call_notic", false) ? 1 : 0);
		int long_sit = (preference.getBoolean("long_sit", false) ? 1 : 0);
		int lost_notice = (preference.getBoolean("lost_notice", false) ? 1 : 0);
		String long_sit_weekDays = preference.getString("long_sit_weekDays", "");

		ACMsg msg = new ACMsg();
		// Unlike the data uploads, this settings message is always sent, even when nothing
		// changed, and it goes under its own message name.
		msg.setName("sync_sma_data");

		msg.put("user_account", user_account);

		if (null == CmdKeyValue.BLE.MacAddress) {
			CmdKeyValue.BLE.MacAddress = "";
		}
		msg.put("mac_address", CmdKeyValue.BLE.MacAddress);

		msg.put("lost_open", lost_notice);
		msg.put("msg_notic", msg_notic);
		// call_notic is sent under the key tel_notic and lost_notice under lost_open, so the cloud
		// keys differ from the preference keys.
		msg.put("tel_notic", call_notic);
		msg.put("long_sit_start", long_sit_start);
		msg.put("long_sit_end", long_sit_end);
		msg.put("weeks", long_sit_weekDays);
		msg.put("long_min", long_sit_min);
		msg.put("long_sit_open", long_sit);

		// Type 3 carries no list; its success branch saves the sync day and may delete the
		// database.
		callback = new MyPayloadCallback(3, null);
		sendManager.sendMsg(msg, callback);
	}

	private void uploadMac(String user_account) {
		L.i("uploadMac");
		String mac = preference.getString("bondedDeviceAddress", "");

		// The address is sent only when a bonded device address has been saved; an empty string
		// skips the message.
		if (!"".equals(mac)) {

			// The chose_xiaoq flag defaults to true, so a missing preference reports SM05, and
			// false reports SM0204.
			String watch_type = preference.getBoolean("chose_xiaoq", true) ? "SM05"
					: "SM0204";
			L.i("同步MAC地址数据到服务器");
			ACMsg msg = new ACMsg();
			msg.setName("setMacAddress");
			msg.put("device_mac", mac);
			msg.put("watch_type", watch_type);
			msg.put("user_account", user_account);
			// Type 0 with a null list reuses the sport branch, whose null check leaves the
			// database untouched on success; an error is logged under the sport label.
			callback = new MyPayloadCallback(0, null);
			sendManager.sendMsg(msg, callback);

		}

	}

	// 当前日期
	public int getCurDate() {
		// Returns the local current date as an eight-digit number, year times 10000 plus month
		// times 100 plus day, so a later day always compares larger; setting DAY_OF_MONTH to its
		// own value leaves the calendar unchanged.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR); // 年
		int month = cal.get(Calendar.MONTH);// 月
		int day = cal.get(Calendar.DATE);// 日
		int t = cal.get(Calendar.DAY_OF_MONTH);// 一个月的哪一天
		cal.set(Calendar.DAY_OF_MONTH, t);
		Date dt = cal.getTime();

		DateFormat ft = new SimpleDateFormat("yyyyMMdd");

		return Integer.parseInt(ft.format(dt));
	}

	/**
	 * Each instance remembers which group it reports (0 sport or device address, 1 sleep, 2 alarm,
	 * 3 settings, 4 rate) and the exact objects that were sent, so the reply can mark those same
	 * rows.
	 */
	private class MyPayloadCallback implements PayloadCallback<ACMsg> {
		int sync;
		ArrayList<ACObject> uplist;

		public MyPayloadCallback(int sync_type, ArrayList<ACObject> mlist) {
			sync = sync_type;
			uplist = mlist;
		}

		// 请求错误后的错误码和错误信息
		@Override
		public void error(ACException exception) {
			// A settings error (type 3) matches no case here, so it is not logged.
			switch (sync) {
			case 0:
				L.i("sync_sport>>>>errorCode = " + exception.getErrorCode()
						+ "    ,errorMessage = " + exception.getMessage());
				break;
			case 1:
				L.i("sync_sleep>>>>errorCode = " + exception.getErrorCode()
						+ "    ,errorMessage = " + exception.getMessage());
				break;
			case 2:
				L.i("sync_clock>>>>errorCode = " + exception.getErrorCode()
						+ "    ,errorMessage = " + exception.getMessage());
				break;
			case 4:
				L.i("sync_rate>>>>errorCode = " + exception.getErrorCode()
						+ "    ,errorMessage = " + exception.getMessage());
				break;
			}

			// After any failed send, including the settings message, the local database is closed
			// and deleted when hasLogin is false.
			boolean hasLogin = preference.getBoolean("hasLogin", false);
			if (!hasLogin) {
				DataBaseHelper dbHelper = DataBaseHelper
						.getDataHelperInstance(context);
				dbHelper.close();
				boolean deleteDB = dbHelper.deleteDB(context);
				L.i("UploadDatacReceiver>>>>退出登录 删除数据库---------" + deleteDB);
			}
		}

		@Override
		public void success(ACMsg msg) {
			switch (sync) {
			case 0:
				L.i("uploadSport>>>>success");

				// A null list, as from the device address message, or an empty one skips the
				// update.
				if (uplist != null && uplist.size() > 0) {

					ContentResolver resolver = context.getContentResolver();
					// One ContentValues is reused for every row; each pass puts the same keys, so
					// all values from the previous row are overwritten before the update.
					ContentValues values = new ContentValues();
					for (ACObject sport : uplist) {
						values.put("user_account",
								sport.getString("user_account"));
						String mac_address = sport.getString("mac_Address");
						values.put("mac_Address", mac_address);
						values.put("count_date", sport.getString("count_date"));
						values.put("distance", sport.getFloat("distance"));
						values.put("offset", sport.getInt("offset"));
						values.put("calorie", sport.getFloat("calorie"));
						values.put("steps", sport.getInt("steps"));
						values.put("sync_status", 1);
						long sport_id = sport.getLong("sport_id");
						values.put("sport_id", sport_id);
						// The row is rewritten with the values it was uploaded with plus
						// sync_status 1, matched by the receiver's account field, the row's
						// mac_Address and its sport_id; with sport_id 7 the selection arguments
						// are the account, the address and "7".
						resolver.update(Sma.Sport.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and sport_id = ? ",
								new String[] { userAccount, mac_address,
										String.valueOf(sport_id) });
					}
				}

				break;
			case 1:
				L.i("uploadSleep>>>>success");
				if (uplist != null && uplist.size() > 0) {
					ContentResolver resolver = context.getContentResolver();
					ContentValues values = new ContentValues();

					for (ACObject sleep : uplist) {
						values.put("user_account",
								sleep.getString("user_account"));
						String mac_address = sleep.getString("mac_Address");
						values.put("mac_Address", mac_address);
						values.put("sleep_date", sleep.getString("sleep_date"));
						values.put("action_time", sleep.getInt("action_time"));
						values.put("sleep_type", sleep.getInt("sleep_type"));
						values.put("time_type", sleep.getInt("time_type"));
						values.put("insert_time", sleep.getString("insert_time"));

						values.put("sync_status", 1);
						long sleep_id = sleep.getLong("sleep_id");
						values.put("sleep_id", sleep_id);

						// Sleep rows are matched the same way, by account, address and sleep_id.
						resolver.update(Sma.Sleep.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and sleep_id = ? ",
								new String[] { userAccount, mac_address,
										String.valueOf(sleep_id) });
					}
				}

				break;
			case 2:
				L.i("uploadClock>>>>success");
				if (uplist != null && uplist.size() > 0) {
					ContentResolver resolver = context.getContentResolver();
					ContentValues values = new ContentValues();
					for (ACObject clock : uplist) {
						values.put("user_account",
								clock.getString("user_account"));
						String mac_address = clock.getString("mac_Address");
						values.put("mac_Address", mac_address);
						values.put("clock_id", clock.getInt("clock_id"));
						values.put("clockOpen", clock.getInt("clockOpen"));
						values.put("name", clock.getString("name"));
						values.put("clock_time", clock.getString("clock_time"));
						// Alarms set their sync column, not sync_status, to 1, which the sync = 0
						// query in uploadClock relies on.
						values.put("sync", 1);

						values.put("mon_day", clock.getInt("mon_day"));
						values.put("tues_day", clock.getInt("tues_day"));
						values.put("wes_day", clock.getInt("wes_day"));
						values.put("thur_day", clock.getInt("thur_day"));
						values.put("frid_day", clock.getInt("frid_day"));
						values.put("sta_day", clock.getInt("sta_day"));
						values.put("sun_day", clock.getInt("sun_day"));

						values.put("repeat", clock.getInt("repeat"));
						values.put("year", clock.getInt("year"));
						values.put("month", clock.getInt("month"));
						values.put("day", clock.getInt("day"));
						int clock_id = clock.getInt("clock_id");

						// The mac_Address matched here is the BLE address stored at upload time,
						// not the row's own column value.
						resolver.update(Sma.Clock.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and clock_id = ? ",
								new String[] { userAccount, mac_address,
										String.valueOf(clock_id) });
					}
				}

				break;
			case 3:

				L.i("UploadDataReceiver>>>>手表设备同步完成---------");
				// When hasLogin is false, the database is closed and deleted once the settings
				// upload succeeds.
				boolean hasLogin = preference.getBoolean("hasLogin", false);
				if (!hasLogin) {
					DataBaseHelper dbHelper = DataBaseHelper
							.getDataHelperInstance(context);
					dbHelper.close();
					boolean deleteDB = dbHelper.deleteDB(context);
					L.i("SmaSyncReceiver>>>>退出登录 删除数据库---------" + deleteDB);

				}
				// sync_day is written on every settings success, after any deletion; commit writes
				// to storage synchronously.
				preference.edit().putInt("sync_day", getCurDate()).commit();

				break;
			case 4:
				L.i("uploadRate>>>>success");
				// No null check is needed here because a type 4 callback is only created in
				// uploadRate, and only with a non-empty list.
				ContentResolver resolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				for (ACObject rate : uplist) {
					values.put("user_account", rate.getString("user_account"));
					values.put("rate_id", rate.getLong("rate_id"));
					values.put("rate_date", rate.getString("rate_date"));
					values.put("rate_time", rate.getString("rate_time"));
					values.put("rate_value", rate.getInt("rate_value"));
					values.put("rate_status", rate.getInt("rate_status"));
					values.put("sync_status", 1);

					long rate_id = rate.getLong("rate_id");
					// Rate rows are matched by account and rate_id only, without a device address.
					resolver.update(Sma.Rate.CONTENT_URI, values,
							"user_account= ? and rate_id = ? ", new String[] {
									userAccount, String.valueOf(rate_id) });

				}
				break;
			}

		}
	}

}
