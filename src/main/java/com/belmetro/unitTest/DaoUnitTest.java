/*
 * Exercises the app's storage layer on a device through three routes: ContentResolver calls on Sma
 * URIs, SmaDao methods, and a raw SQLiteDatabase taken from DataBaseHelper. It inserts, queries,
 * updates and deletes rows in the user, sport, sleep, track and rate data using fixed sample
 * values, and it logs the results instead of asserting on them. JUnit 3 runs only public methods
 * whose names start with "test", so testDelete1, testDelete2, testUpdate and testQuery run
 * automatically. The other methods run only when called by hand. Every method shares the same
 * device database, so the rows a query finds depend on which insert methods have run before it.
 */
package com.belmetro.unitTest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.test.AndroidTestCase;
import android.util.Log;

import com.belmetro.db.DataBaseHelper;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.TrackEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.ClockEntity;

import java.util.ArrayList;

public class DaoUnitTest extends AndroidTestCase {
	// 插入数据
	public void insertUser() {
		// Inserts a user row through the provider rather than through SmaDao, with account "xy",
		// weight 65, sex 1 and a fixed client id.
		ContentResolver resolver = getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "xy");
		values.put("weight", 65);
		values.put("sex", 1);
		values.put("client_id", "345sd0934roikeEx");
		resolver.insert(Sma.Users.CONTENT_URI, values);
	}

	public void addSport() {
		SmaDao dao = new SmaDao(mContext);
		SportEntity bean = new SportEntity();
		bean.setUserAccount("ljh");
		bean.setCountDate("2015-04-28");
		bean.setCalorie(345);
		bean.setSportTime(13);
		bean.setDistance(234);
		// The account "ljh" is set on the entity and also passed to addSportData as a separate
		// argument.
		dao.addSportData(bean, "ljh");
	}

	public void addSleep() {
		SmaDao dao = new SmaDao(mContext);
		SleepEntity bean = new SleepEntity();
		// The action time is stored as the string "1352", and it is the only field set on this
		// sleep entity.
		bean.setActionTime("1352");
		dao.addSleepData("ljh", bean);
	}

	public void testDelete1() {
		ContentResolver resolver = getContext().getContentResolver();
		// Null selection and arguments delete every row behind Sma.Users.CONTENT_URI; the number
		// of deleted rows is logged.
		int rowAffect = resolver.delete(Sma.Users.CONTENT_URI, null, null);
		Log.i("rowAffect", String.valueOf(rowAffect));
	}

	// 删除数据
	public void testDelete2() {
		ContentResolver resolver = getContext().getContentResolver();
		// Sends both a row URI ending in id 1 and an account selection bound to "xy"; how the two
		// are combined is decided by the provider.
		int rowAffect = resolver.delete(
				Uri.parse("content://com.sma.app.provider/users/1"),
				"user_account = ?", new String[]{"xy"});
		Log.i("rowAffect", String.valueOf(rowAffect));
	}

	// 更新数据
	public void testUpdate() {
		SmaDao dao = new SmaDao(mContext);
		UserEntity mSSAUserInfo = new UserEntity();
		mSSAUserInfo.setAccount("ljh");
		mSSAUserInfo.setClient_id("490ljiyDR934gjqweujim812");
		mSSAUserInfo.setNickName("过高考");
		// Each string value goes through the same null-or-empty check before parsing, so "173"
		// becomes height 173, "67" becomes weight 67.0f and "23" becomes age 23.
		String hight_v = "173";
		if (hight_v != null && !"".equals(hight_v))
			mSSAUserInfo.setHight(Integer.parseInt(hight_v));
		String weight_v = "67";
		if (weight_v != null && !"".equals(weight_v))
			mSSAUserInfo.setWeight(Float.parseFloat(weight_v));
		mSSAUserInfo.setSex(1);
		String age = "23";
		if (age != null && !"".equals(age))
			mSSAUserInfo.setAge(Integer.parseInt(age));
		mSSAUserInfo.setAddress("");
		mSSAUserInfo.setHeader_url("");
		// Passes "Welcome" and 0 alongside the entity whose account is "ljh".
		dao.modifyUserInfo("Welcome", mSSAUserInfo, 0);
	}

	public void testQuery() {
		DataBaseHelper dbHelper = DataBaseHelper
				.getDataHelperInstance(mContext);
		// Reads the sleep table directly, bypassing the content provider.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Each ORDER BY term defaults to ascending, so rows are sorted by sleep_date and then by
		// action_time within each date.
		Cursor cursor = db.query("sleep", null, null, null,
				null, null, "sleep_date,action_time asc ");
		Log.e("ljh", "-------cursor num " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			// Positions the cursor before the first row, so the first moveToNext lands on row 0.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				String User_Account = cursor.getString(cursor
						.getColumnIndex("user_account"));
				String sleepData = cursor.getString(cursor
						.getColumnIndex("sleep_date"));
				String sleepType = cursor.getString(cursor
						.getColumnIndex("sleep_type"));
				String Sleep_model = cursor.getString(cursor
						.getColumnIndex("time_type"));
				String action_time = cursor.getString(cursor
						.getColumnIndex("action_time"));
				long Sleep_ID = cursor
						.getLong(cursor.getColumnIndex("sleep_id"));

				Log.i("smatest", "User_Account:" + User_Account + "/sleepData: "
						+ sleepData + "/type: " + sleepType + "/model: "
						+ Sleep_model + "/action_time : " + action_time
						+ "/sleep_id : " + Sleep_ID);
			}
		}
	}

	/**
	 * Reads every row of the sport data because it passes no selection, builds one SportEntity per
	 * row, and returns the list, which is empty when there are no rows.
	 */
	public ArrayList<SportEntity> getTodaySportListData() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI, null,
				null, null, null);
		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		Log.e("ljh", "-------cursor num " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				SportEntity datas = new SportEntity();
				datas.setCalorie(cursor.getFloat(cursor
						.getColumnIndex("calorie")));
				datas.setSteps(cursor.getInt(cursor
						.getColumnIndex("steps")));
				datas.setOffSet(cursor.getInt(cursor
						.getColumnIndex("offset")));
				datas.setUserAccount(cursor.getString(cursor
						.getColumnIndex("user_account")));
				// The sport type is set to 0 on every entity rather than read from the cursor.
				datas.setSprot_type(0);
				String countDate = cursor.getString(cursor
						.getColumnIndex("count_date"));
				datas.setCountDate(countDate);
				datas.setDistance(cursor.getFloat(cursor
						.getColumnIndex("distance")));
				splist.add(datas);
				// The log line reads offset, steps and account from the cursor again, and also
				// reads sport_id, which is not stored on the entity.
				Log.e("ljh",
						"countDate: "
								+ countDate
								+ "/offset : "
								+ cursor.getInt(cursor
										.getColumnIndex("offset"))
								+ "/steps : "
								+ cursor.getInt(cursor
										.getColumnIndex("steps"))
								+ "/ User_Account；"
								+ cursor.getString(cursor
										.getColumnIndex("user_account"))
								+ "/ Sport_ID；"
								+ cursor.getLong(cursor
										.getColumnIndex("sport_id")));
			}
		}
		return splist;
	}

	public void getSleep() {
		SmaDao smaDao = new SmaDao(mContext);
		SleepEntity bean = smaDao
				.getOneDaySleepData("2015-05-20", "", 0);
		if (bean != null) {
			long val = bean
					.getFallsleep_time();
			Log.i("ljh", "fall sleep time : " + val);
		}
	}

	public void getAllUser() {
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Users.CONTENT_URI, null,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			// moveToFirst plus do-while handles the current row before advancing, and the count
			// check above guarantees that a first row exists.
			cursor.moveToFirst();
			do {
				Log.i("ljh",
						"nickName : "
								+ cursor.getString(cursor
										.getColumnIndex("nickName")));
				Log.i("ljh",
						"User_Account : "
								+ cursor.getString(cursor
										.getColumnIndex("user_account")));
			} while (cursor.moveToNext());
		}
	}
	
	public void getAllClock() {
		SmaDao smaDao = new SmaDao(mContext);
		ArrayList<ClockEntity> mclockLists = smaDao
				.queryClockList("13800000000");
		if (mclockLists != null) {
			Log.i("ljh", "clock list size : "	+ mclockLists.size());
		}
	}

	public void getAllSleepData() {
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Sleep.CONTENT_URI, null,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Log.i("ljh",
						"User_Account : "
								+ cursor.getString(cursor
										.getColumnIndex("user_account")));
				Log.i("ljh",
						"sleepDate : "
								+ cursor.getString(cursor
										.getColumnIndex("sleep_date")));
				Log.i("ljh",
						"sleep_type : "
								+ cursor.getInt(cursor
										.getColumnIndex("sleep_type")));
				Log.i("ljh",
						"Sleep_model : "
								+ cursor.getInt(cursor
										.getColumnIndex("time_type")));
				// Reads action_time as an int here, while testQuery reads the same column as a
				// string.
				Log.i("ljh",
						"action_time : "
								+ cursor.getInt(cursor
										.getColumnIndex("action_time")));
				Log.i("ljh",
						"insert_time : "
								+ cursor.getString(cursor
										.getColumnIndex("insert_time")));
			} while (cursor.moveToNext());
		}
	}
	
	public void addTrack() {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "wsh");
		// This track_id value also sets the boundary for deleteTrack, which removes only ids below
		// 20151020160101.
		values.put("track_id", 20151020162222L);
		values.put("track_lat", 22.22222);
		values.put("track_long", 116.326598);
		values.put("location_model",0);
		contentResolver.insert(Sma.Track.CONTENT_URI, values);
	}
	
	public void queryTrack(){
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Track.CONTENT_URI, null,
				"user_account= ? and track_lat = ?", new String[]{"wsh","201510201526"}, null);
		if (cursor != null && cursor.getCount() > 0) {
			// A newly returned cursor starts before the first row, so this loop reads row 0
			// without calling moveToPosition(-1).
			while (cursor.moveToNext()) {
				TrackEntity tb =new TrackEntity();
				tb.setTrack_ID(cursor.getLong(cursor.getColumnIndex("track_id")));
				tb.setLatitude(cursor.getDouble(cursor.getColumnIndex("track_lat")));
				tb.setLongitude(cursor.getDouble(cursor.getColumnIndex("track_long")));
				tb.setLocationModel(cursor.getInt(cursor.getColumnIndex("location_model")));
				Log.i("wsh", tb.toString());
			}
		}
	}
	
	public void deleteTrack(){
		ContentResolver contentResolver = mContext.getContentResolver();
		// Both bounds are exclusive, so only ids strictly between 20151020153330 and
		// 20151020160101 are removed; the row addTrack inserts, 20151020162222, is above the upper
		// bound and stays.
		contentResolver.delete(Sma.Track.CONTENT_URI, "track_id> ? and track_id < ?", new String[]{String.valueOf(20151020153330L),String.valueOf(20151020160101L)});
	}
	
	public void addRate() {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "13800000000");
		values.put("rate_id", 20151208161616L);
		values.put("rate_date", "2015-12-08");
		// rate_id and rate_time are given the same value, 20151208161616.
		values.put("rate_time", 20151208161616L);
		values.put("rate_status", 1);
		values.put("rate_value", 77);
		values.put("sync_status",0);
		contentResolver.insert(Sma.Rate.CONTENT_URI, values);
	}
	

	public void getOneDayRateLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null,
				"user_account= ? and rate_date = ? ",new String[]{"13800000000","2015-12-13"}, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				RateEntity tb =new RateEntity();
				tb.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
				tb.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
				tb.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
				tb.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
				tb.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
				Log.i("test", tb.toString());
			}
		}
	}
	
	public void getExerciseRateLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		// Five conditions are joined with AND, and both time bounds are exclusive. addRate's row
		// has rate_time 20151208161616, which falls between 20151208160634 and 20151208162034, so
		// it matches if its status 1 equals RateEntity.STATUS_EXERCISE.
		Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null,
				"user_account= ? and rate_date = ? and "
				+"rate_status = ? and rate_time > ? and "
				+"rate_time < ? ",new String[]{"13800000000","2015-12-08",String.valueOf(RateEntity.STATUS_EXERCISE),String.valueOf(20151208160634L),String.valueOf(20151208162034L)}, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				RateEntity tb =new RateEntity();
				tb.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
				tb.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
				tb.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
				tb.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
				tb.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
				Log.i("wsh", tb.toString());
			}
		}
	}
	
	public void addTrackData() {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "13800000000");
		values.put("track_id", 20151208160854L);
		values.put("track_date", "2015-12-08");
		// Unlike rate_time, track_time is stored here as a clock string, "15:18:25".
		values.put("track_time", "15:18:25");
		values.put("track_lat", 23.568522);
		values.put("track_long", 44.212456);
		values.put("sync_status", 0);
		values.put("location_model",1);
		contentResolver.insert(Sma.Track.CONTENT_URI, values);
	}
	
	public void getOneTrackLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Track.CONTENT_URI, null,
				"user_account= ? and track_date = ? and "
				+"track_time BETWEEN ? AND ? ",new String[]{"13800000000","2015-12-08",String.valueOf(20151208152121L),String.valueOf(20151208152121L)}, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TrackEntity tb =new TrackEntity();
				tb.setTrack_ID(cursor.getLong(cursor.getColumnIndex("track_id")));
				tb.setTrack_date(cursor.getString(cursor.getColumnIndex("track_date")));
				// track_time is read back as a long, although addTrackData inserts it as text.
				tb.setTrack_time(cursor.getLong(cursor.getColumnIndex("track_time")));
				tb.setLatitude(cursor.getDouble(cursor.getColumnIndex("track_lat")));
				tb.setLongitude(cursor.getDouble(cursor.getColumnIndex("track_long")));
				// Each entity is filled in and then dropped; nothing is logged or collected.
				tb.setLocationModel(cursor.getInt(cursor.getColumnIndex("location_model")));
			}
		}
	}
}
