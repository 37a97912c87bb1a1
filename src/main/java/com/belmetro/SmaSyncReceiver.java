/*
 * Uploads an account's not-yet-synced local records and device settings to a cloud service when
 * this receiver gets a broadcast carrying a "userAccount" extra. onReceive fills the shared
 * fields, and then sync_all starts six sends in a fixed order: sport rows twice under different
 * list keys, sleep rows, alarm rows, settings read from preferences, and the bonded watch address.
 * Each send gets its own MyPayloadCallback, which holds a type code and the list that was sent. On
 * success, codes 0 to 2 mark those rows as synced and code 3 records the sync day. After a
 * failure, or after a code 3 success, the database is deleted if the user is not logged in.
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
import android.util.Log;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.DataBaseHelper;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the context and preferences in fields so that the inner callback can still reach them when
 * a reply arrives after onReceive has returned.
 */
public class SmaSyncReceiver extends BroadcastReceiver {
	Context context;
	SharedPreferences preference;
	/**
	 * Reassigned by every sync method. Each send is given the instance created just before it, so
	 * overwriting this field does not change which callback answers an earlier send.
	 */
	private MyPayloadCallback callback;
	SendMsgManager sendManager;
	SmaDao dao;
	/**
	 * MyPayloadCallback.success uses this field, not the account stored in each uploaded object,
	 * as the account argument of its update where clauses.
	 */
	String userAccount;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The "sma" preferences supply the settings that syncSma and syncMac read, the "hasLogin"
		// flag checked by the callback, and the "sync_day" value it writes.
		preference = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		dao = new SmaDao(context);
		sendManager = SendMsgManager.getSendSerivceIntance();
		// 从intent中取出账号
		userAccount = intent.getStringExtra("userAccount");
		// Every sync step below filters its rows by this account string or tags its message with
		// it.
		sync_all(userAccount);
	}

	/**
	 * 同步所有数据(计步，睡眠，闹钟，防丢及长坐设置，手表Mac地址)
	 */
	public void sync_all(String userAccount) {
		// syncSma is the only step whose success writes sync_day and may delete the database. It
		// is started after the three list uploads.
		syncRate(userAccount);
		syncSport(userAccount);
		sync_sleep(userAccount);
		sync_clock(userAccount);
		syncSma(userAccount);
		syncMac(userAccount);
	}

	/**
	 * 以rate_list同步计步数据
	 */
	private void syncRate(String userAccount) {
		ContentResolver resolver = context.getContentResolver();
		// Only rows with sync_status 0 are selected. A success reply sets them to 1, so each row
		// is sent again on every broadcast until one upload of it succeeds.
		Cursor scursor = resolver.query(Sma.Sport.CONTENT_URI, null,
				"user_account = ? and sync_status = 0 ",
				new String[] { userAccount }, null);
		ArrayList<ACObject> splist = new ArrayList<ACObject>();
		// A null or empty cursor leaves the list empty, and no message is sent further down.
		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			// The do-while runs safely after moveToFirst because getCount() > 0 guarantees there
			// is a first row.
			do {
				ACObject sport = new ACObject();
				// The keys put here must match the keys that success case 0 reads back, because it
				// rebuilds each row from these objects.
				sport.put("calorie", scursor.getFloat(scursor
						.getColumnIndex("calorie")));
				sport.put("steps",
						scursor.getInt(scursor.getColumnIndex("steps")));
				sport.put("sport_id",
						scursor.getLong(scursor.getColumnIndex("sport_id")));
				sport.put("user_account", scursor.getString(scursor
						.getColumnIndex("user_account")));
				sport.put("count_date", scursor.getString(scursor
						.getColumnIndex("count_date")));
				sport.put("offset", scursor.getInt(scursor.getColumnIndex("offset")));
				sport.put("distance", scursor.getFloat(scursor
						.getColumnIndex("distance")));
				sport.put("mac_Address", scursor.getString(scursor
						.getColumnIndex("mac_Address")));
				splist.add(sport);
			} while (scursor.moveToNext());
		}
		scursor.close();

		if (splist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			// syncSport sends the same rows in the same format. The two messages differ only in
			// this list key.
			msg.put("rate_list", splist);
			msg.put("user_account", userAccount);
			// Type 0 with the sent list means that a success reply rewrites exactly these rows
			// with sync_status 1.
			callback = new MyPayloadCallback(0, splist);
			sendManager.sendMsg(msg, callback);
		}
	}

	/**
	 * 同步计步数据
	 */
	private void syncSport(String userAccount) {

		ContentResolver resolver = context.getContentResolver();
		// Runs the same selection as syncRate. The same unsynced sport rows are therefore read and
		// sent a second time, this time as "sport_list".
		Cursor scursor = resolver.query(Sma.Sport.CONTENT_URI, null,
				"user_account = ? and sync_status = 0 ",
				new String[] { userAccount }, null);
		ArrayList<ACObject> splist = new ArrayList<ACObject>();
		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			do {
				ACObject sport = new ACObject();
				sport.put("calorie", scursor.getFloat(scursor
						.getColumnIndex("calorie")));
				sport.put("steps",
						scursor.getInt(scursor.getColumnIndex("steps")));
				sport.put("sport_id",
						scursor.getLong(scursor.getColumnIndex("sport_id")));
				sport.put("user_account", scursor.getString(scursor
						.getColumnIndex("user_account")));
				sport.put("count_date", scursor.getString(scursor
						.getColumnIndex("count_date")));
				sport.put("offset", scursor.getInt(scursor.getColumnIndex("offset")));
				sport.put("distance", scursor.getFloat(scursor
						.getColumnIndex("distance")));
				sport.put("mac_Address", scursor.getString(scursor
						.getColumnIndex("mac_Address")));
				splist.add(sport);
			} while (scursor.moveToNext());
		}
		scursor.close();

		if (splist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			msg.put("sport_list", splist);
			msg.put("user_account", userAccount);
			callback = new MyPayloadCallback(0, splist);
			sendManager.sendMsg(msg, callback);
		}
	}

	/**
	 * 同步睡眠数据
	 */
	private void sync_sleep(String userAccount) {
		// Sleep rows are read from the helper's database by table name, but success case 1 updates
		// them through Sma.Sleep.CONTENT_URI.
		DataBaseHelper dataHelper = DataBaseHelper
				.getDataHelperInstance(context);
		SQLiteDatabase sleeDatabase = dataHelper.getWritableDatabase();
		Cursor scursor = sleeDatabase.query("sleep", null,
				"user_account = ? and sync_status = 0",
				new String[] { userAccount }, null, null, null);
		ArrayList<ACObject> sleeplist = new ArrayList<ACObject>();
		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			do {
				ACObject aco = new ACObject();
				aco.put("user_account", scursor.getString(scursor
						.getColumnIndex("user_account")));
				aco.put("sleep_id", scursor.getLong(scursor
						.getColumnIndex("sleep_id")));
				aco.put("mac_Address", scursor.getString(scursor
						.getColumnIndex("mac_Address")));
				aco.put("action_time", scursor.getInt(scursor
						.getColumnIndex("action_time")));
				aco.put("insert_time", scursor.getString(scursor
						.getColumnIndex("insert_time")));
				aco.put("sleep_date", scursor.getString(scursor
						.getColumnIndex("sleep_date")));
				aco.put("time_type", scursor.getInt(scursor
						.getColumnIndex("time_type")));
				aco.put("sleep_type", scursor.getInt(scursor
						.getColumnIndex("sleep_type")));
				sleeplist.add(aco);
			} while (scursor.moveToNext());
		}
		scursor.close();

		if (sleeplist != null && sleeplist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			msg.put("sleep_list", sleeplist);
			msg.put("user_account", userAccount);
			// Type 1 routes the reply to the sleep branch of success.
			callback = new MyPayloadCallback(1, sleeplist);
			sendManager.sendMsg(msg, callback);
		}
	}

	/*
	 * 同步闹钟数据
	 */
	private void sync_clock(String userAccount) {
		DataBaseHelper dataHelper = DataBaseHelper
				.getDataHelperInstance(context);
		SQLiteDatabase clockDatabase = dataHelper.getWritableDatabase();
		// In the alarm table the flag column is "sync", not "sync_status". Success case 2 sets
		// that column to 1.
		Cursor scursor = clockDatabase.query("clock_tb", null,
				"user_account = ? and sync = 0",
				new String[] { userAccount }, null, null, null);
		ArrayList<ACObject> clocklist = new ArrayList<ACObject>();
		if (scursor != null && scursor.getCount() > 0) {
			scursor.moveToFirst();
			do {
				ACObject aco = new ACObject();
				// The account comes from the argument and the MAC from the global BLE state, not
				// from the row. Success case 2 then matches only stored rows whose mac_Address
				// equals this current address.
				aco.put("user_account", userAccount);
				// A null global MAC is replaced by an empty string in the shared static field
				// itself, not just for this message.
				if (CmdKeyValue.BLE.MacAddress == null) {
					CmdKeyValue.BLE.MacAddress = "";
				}
				aco.put("mac_Address", CmdKeyValue.BLE.MacAddress);
				aco.put("clock_id", scursor.getInt(scursor
						.getColumnIndex("clock_id")));
				aco.put("name", scursor.getString(scursor
						.getColumnIndex("name")));
				aco.put("clock_time", scursor.getString(scursor
						.getColumnIndex("clock_time")));
				aco.put("clockOpen", scursor.getInt(scursor
						.getColumnIndex("clockOpen")));
				aco.put("repeat", scursor.getInt(scursor
						.getColumnIndex("repeat")));
				aco.put("year", scursor.getInt(scursor
						.getColumnIndex("year")));
				aco.put("month", scursor.getInt(scursor
						.getColumnIndex("month")));
				aco.put("day", scursor.getInt(scursor
						.getColumnIndex("day")));
				aco.put("mon_day", scursor.getInt(scursor
						.getColumnIndex("mon_day")));
				aco.put("tues_day", scursor.getInt(scursor
						.getColumnIndex("tues_day")));
				aco.put("wes_day", scursor.getInt(scursor
						.getColumnIndex("wes_day")));
				aco.put("thur_day", scursor.getInt(scursor
						.getColumnIndex("thur_day")));
				aco.put("frid_day", scursor.getInt(scursor
						.getColumnIndex("frid_day")));
				aco.put("sta_day", scursor.getInt(scursor
						.getColumnIndex("sta_day")));
				aco.put("sun_day", scursor.getInt(scursor
						.getColumnIndex("sun_day")));
				clocklist.add(aco);
			} while (scursor.moveToNext());
		}
		scursor.close();

		if (clocklist != null && clocklist.size() > 0) {
			ACMsg msg = new ACMsg();
			msg.setName("sync_all");
			msg.put("clock_list", clocklist);
			msg.put("user_account", userAccount);
			// Type 2 routes the reply to the alarm branch of success.
			callback = new MyPayloadCallback(2, clocklist);
			sendManager.sendMsg(msg, callback);
		}
	}

	/*
	 * 同步防丢、全天长坐等数据
	 */
	private void syncSma(String user_account) {
		// Defaults apply when a key is missing: 30 for the long-sit length, and 0 for both start
		// and end.
		int longmin = preference.getInt("long_sit_time", 30);
		int start = preference.getInt("long_sit_start", 0);
		int end = preference.getInt("long_sit_end", 0);
		int msgOpen = 0;
		// Each boolean preference is sent to the server as an int: 1 when enabled, 0 when disabled
		// or unset.
		if (preference.getBoolean("msg_notic", false)) {
			msgOpen = 1;
		} else {
			msgOpen = 0;
		}
		// 是否打开来电通知
		int teloOpen = 0;
		if (preference.getBoolean("call_notic", false)) {
			teloOpen = 1;
		} else {
			teloOpen = 0;
		}
		// 是否打开长坐提醒
		int longOpen = 0;
		if (preference.getBoolean("long_sit", false)) {
			longOpen = 1;
		} else {
			longOpen = 0;
		}
		// 是否打开防丢
		int lost =0;
		if( preference.getBoolean("lost_notice", false)){
			lost = 1;
		}else{
			lost = 0;
		}

		// The weekday string is sent exactly as stored, or as an empty string when it is unset.
		String weeks = preference.getString("long_sit_weekDays", "");
		ACMsg smaMsg = new ACMsg();
		// Unlike the list syncs, this settings message is sent on every call, whether or not
		// anything changed.
		smaMsg.setName("sync_sma_data");
		smaMsg.put("user_account", user_account);
		if (CmdKeyValue.BLE.MacAddress == null) {
			CmdKeyValue.BLE.MacAddress = "";
		}
		smaMsg.put("mac_address", CmdKeyValue.BLE.MacAddress);
		smaMsg.put("lost_open", lost);
		smaMsg.put("msg_notic", msgOpen);
		smaMsg.put("tel_notic", teloOpen);
		smaMsg.put("long_sit_start", start);
		smaMsg.put("long_sit_end", end);
		smaMsg.put("weeks", weeks);
		smaMsg.put("long_min", longmin);
		smaMsg.put("long_sit_open", longOpen);
		// Type 3 with a null list updates no rows. Its success branch only does the logout cleanup
		// and records the sync day.
		callback = new MyPayloadCallback(3, null);
		sendManager.sendMsg(smaMsg, callback);
	}

	/*
	 * 同步手表的Mac地址
	 */
	private void syncMac(String user_account) {
		String mac = preference.getString("bondedDeviceAddress", "");
		// An empty stored address means no device is bonded, so nothing is sent.
		if ("".equals(mac)) {
			return;
		}
		//如果是小Q手表
		boolean isXiaoq = preference.getBoolean("chose_xiaoq", true);
		String watchtype = "";
		if (isXiaoq) {
			watchtype = "SM05";
		} else {
			watchtype = "SM0204";
		}
		Log.i("wsh", "同步MAC地址数据到服务器");
		ACMsg messageMsg = new ACMsg();
		messageMsg.setName("setMacAddress");
		messageMsg.put("device_mac", mac);
		messageMsg.put("watch_type", watchtype);
		messageMsg.put("user_account", user_account);
		// Type 0 with a null list makes success case 0 skip its update loop, so this reply changes
		// nothing locally.
		callback = new MyPayloadCallback(0, null);
		sendManager.sendMsg(messageMsg, callback);
	}

	/**
	 * The sync code selects which table success marks as synced. uplist is the same list object
	 * that was put into the message.
	 */
	private class MyPayloadCallback implements PayloadCallback<ACMsg> {

		int sync;
		ArrayList<ACObject> uplist;

		public MyPayloadCallback(int sync_type, ArrayList<ACObject> mlist) {
			this.sync = sync_type;
			this.uplist = mlist;
		}

		@Override
		public void error(ACException error) {
			// This runs for a failed send of any type. Whenever hasLogin is false, a single failed
			// upload is enough to delete the whole local database.
			Log.e("ljh", "errorCode : " + error.getErrorCode()
					+ "    errorMessage : " + error.getMessage());
			// 同步失败时，若未登录则删除数据库
			boolean isLogin = preference.getBoolean("hasLogin", false);
			if(!isLogin){
				DataBaseHelper db = DataBaseHelper
						.getDataHelperInstance(context);
				// The shared helper is closed before deleteDB is called on it.
				db.close();
				boolean isSuccess = db.deleteDB(context);
				Log.i("wsh","---SmaSyncReceiver中---退出登录 删除数据库---------"+isSuccess);
			}
		}

		@Override
		public void success(ACMsg msg) {
			// Codes 0 to 2 mark uploaded rows as synced, and code 3 handles settings completion.
			// Any other code does nothing.
			switch (sync) {
			case 0:
				// 同步计步数据成功
				if (uplist != null && uplist.size() > 0) {
					ContentResolver resolver = context.getContentResolver();
					// One ContentValues object is reused for every row. Every key is put again on
					// each pass, so no value from the previous row survives into the next update.
					ContentValues values = new ContentValues();
					for (ACObject sport : uplist) {
						values.put("user_account", sport.getString("user_account"));
						String mac = sport.getString("mac_Address");
						values.put("mac_Address", mac);
						values.put("count_date", sport.getString("count_date"));
						values.put("distance", sport.getFloat("distance"));
						values.put("offset", sport.getInt("offset"));
						values.put("calorie", sport.getFloat("calorie"));
						values.put("steps", sport.getInt("steps"));
						values.put("sync_status", 1);// 1代表已同步
						// The where clause combines the field account, the row's MAC and its id.
						// The other columns are rewritten with the values just uploaded, so the
						// only net change is sync_status going from 0 to 1.
						long sportId = sport.getLong("sport_id");
						values.put("sport_id", sportId);
						// 数据表中对应的id的同步状态改为已同步
						resolver.update(Sma.Sport.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and sport_id = ? ",
								new String[] { userAccount, mac,
										String.valueOf(sportId) });
					}
				}
				break;

			case 1:
				// 同步睡眠数据成功
				if (uplist != null && uplist.size() > 0) {
					ContentResolver cr = context.getContentResolver();
					ContentValues values = new ContentValues();
					for (ACObject slp : uplist) {
						// Same pattern as the sport branch, keyed by sleep_id.
						values.put("user_account",
								slp.getString("user_account"));
						String mac_Address = slp
								.getString("mac_Address");
						values.put("mac_Address", mac_Address);
						values.put("sleep_date",
								slp.getString("sleep_date"));
						values.put("action_time",
								slp.getInt("action_time"));
						values.put("sleep_type",
								slp.getInt("sleep_type"));
						values.put("time_type",
								slp.getInt("time_type"));
						values.put("insert_time",
								slp.getString("insert_time"));
						values.put("sync_status", 1);
						long sleep_id = slp.getLong("sleep_id");
						values.put("sleep_id", sleep_id);

						// 数据表中对应的id的同步状态改为已同步
						cr.update(Sma.Sleep.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and sleep_id = ? ",
								new String[] { userAccount, mac_Address,
										String.valueOf(sleep_id) });
					}
				}
				break;

			case 2:
				// 同步闹钟数据成功
				if (uplist != null && uplist.size() > 0) {
					ContentResolver cr = context.getContentResolver();
					ContentValues values = new ContentValues();
					for (ACObject slp : uplist) {
						values.put("user_account",
								slp.getString("user_account"));
						String mac_Address = slp
								.getString("mac_Address");
						values.put("mac_Address", mac_Address);
						values.put("clock_id",
								slp.getInt("clock_id"));
						values.put("clockOpen",
								slp.getInt("clockOpen"));
						values.put("name",
								slp.getString("name"));
						values.put("clock_time",
								slp.getString("clock_time"));
						// Marks the alarm as synced using the alarm table's own flag column.
						values.put("sync", 1);
						values.put("mon_day",
								slp.getInt("mon_day"));
						values.put("tues_day",
								slp.getInt("tues_day"));
						values.put("wes_day",
								slp.getInt("wes_day"));
						values.put("thur_day",
								slp.getInt("thur_day"));
						values.put("frid_day",
								slp.getInt("frid_day"));
						values.put("sta_day",
								slp.getInt("sta_day"));
						values.put("sun_day",
								slp.getInt("sun_day"));
						values.put("repeat",
								slp.getInt("repeat"));
						values.put("year",slp.getInt("year"));
						values.put("month",slp.getInt("month"));
						values.put("day",slp.getInt("day"));
						int clock_id = slp.getInt("clock_id");
						values.put("clock_id", clock_id);

						// 数据表中对应的id的同步状态改为已同步
						cr.update(Sma.Clock.CONTENT_URI, values,
								"user_account= ? and mac_Address = ? and clock_id = ? ",
								new String[] { userAccount, mac_Address,
										String.valueOf(clock_id) });
					}
				}
				break;
			case 3:
				// 同步智能防丢和全天长坐数据成功
				Log.i("wsh", "---SmaSyncReceiver中---手表设备同步完成---------");
				// If the user logged out while the settings sync was in flight, the database is
				// deleted once that sync completes.
				boolean isLogin = preference.getBoolean("hasLogin", false);
				if(!isLogin){
					DataBaseHelper db = DataBaseHelper
							.getDataHelperInstance(context);
					db.close();
					boolean isSuccess = db.deleteDB(context);
					Log.i("wsh","---SmaSyncReceiver中---退出登录 删除数据库---------"+isSuccess);
				}
				// Stores today as an eight-digit int (year, month, day). commit writes the value
				// before returning.
				preference.edit().putInt("sync_day", getCurDate()).commit();
				break;
			}
		}
	}

	/**
	 * Returns the current local date as an int in yyyyMMdd form, built by formatting the
	 * calendar's time and then parsing the digits. The get calls and setting DAY_OF_MONTH back to
	 * its own value leave the calendar unchanged. The result has eight digits, which fits easily
	 * in an int.
	 */
	public int getCurDate() {
		Calendar c = Calendar.getInstance();
		c.get(Calendar.YEAR);
		c.get(Calendar.MONTH);
		c.get(Calendar.DATE);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day);
		Date date = c.getTime();
		// The date uses the default time zone, so the stored day follows the device's clock and
		// zone setting.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(ft.format(date));
	}

}
