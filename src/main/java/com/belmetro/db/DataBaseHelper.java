/*
 * Opens the SQLite file Sma.DATABASE_NAME at schema version 3. On first open it creates the tables
 * from Sma's create statements, and it migrates older files in onUpgrade. Callers share one helper
 * from getDataHelperInstance, and deleteDB(Context) removes the file itself.
 */
package com.belmetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes the platform call onUpgrade on existing files. It is what reaches super,
	 * not the constructor's version argument.
	 */
	private static final int VERSION = 3;
	private static final String NAME = Sma.DATABASE_NAME;
	public static DataBaseHelper dbHelper = null;
	

	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, NAME, null, VERSION);

	}

	/**
	 * Builds the helper on the first call and returns that same instance afterwards, whatever
	 * context is passed later.
	 */
	public static DataBaseHelper getDataHelperInstance(
			Context context) {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(context, Sma.DATABASE_NAME, null,
					Sma.DATABASE_VERSION);
		}
		return dbHelper;
	}
	

	public void onCreate(SQLiteDatabase db) {
		// 用户信息表
		db.execSQL(Sma.Users.createUserTBSQL);
		// 手环表
		db.execSQL(Sma.Swatch.createSWatchTBSQL);
		// 联系人表
		db.execSQL(Sma.Friend.createFriendTBSQL);
		// 睡眠数据
		db.execSQL(Sma.Sleep.createSleepTBSQL);
		// 运动数据
		db.execSQL(Sma.Sport.createSportTBSQL);

		db.execSQL(Sma.Aim.createAIMTBSQL);
		//闹钟数据表
		db.execSQL(Sma.Clock.createCLOCKTBSQL);

		// 轨迹表 GPS
		db.execSQL(Sma.Track.createTrackTBSQL);

		// 心率表
		db.execSQL(Sma.Rate.createRateTBSQL);
		
		db.execSQL(Sma.Exercise.createExerciseTBSQL);
	}

	/**
	 * From version 1 the rate table is dropped and rebuilt, losing its rows. Below version 3 the
	 * users table gains its device address and header icon columns, and the clock table is
	 * rebuilt with a text name, keeping its rows. All other tables keep their data.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

		// Only an exact version 1 enters here. Starting at 1, both blocks run, with rate rebuilt
		// first; starting at 2, only the second block runs.
		if(oldVersion == 1){
			db.execSQL("drop table if exists "+ Sma.Rate.RATE_TABLE_NAME);
			db.execSQL(Sma.Rate.createRateTBSQL);
		}
		if(oldVersion < 3){
			// Adding a column fails if it already exists, so these two steps need a users table
			// lacking both columns.
			db.execSQL("alter table " + Sma.Users.USER_TABLE_NAME + " add column " + Sma.Users.MacAddress + " text");
			db.execSQL("alter table " + Sma.Users.USER_TABLE_NAME + " add column " + Sma.Users.Header_icon_url + " text");
			// The rename must come before the create, since the new table reuses the name. select
			// * copies by position, so clock_old must match createCLOCKTBSQL in column count and
			// order.
			db.execSQL("alter table " + Sma.Clock.CLOCK_TABLE_NAME + " rename to clock_old");
			db.execSQL(Sma.Clock.createCLOCKTBSQL);
			db.execSQL("insert into " + Sma.Clock.CLOCK_TABLE_NAME + " select * from clock_old");
			db.execSQL("drop table clock_old");
		}
		
	}

	private void deleteDB(SQLiteDatabase db) {
		String sql_user = "drop table if exists " + Sma.Users.USER_TABLE_NAME;
		String sql_switch = "drop table if exists " + Sma.Swatch.SWATCH_TABLE_NAME;
		String sql_friends = "drop table if exists "
				+ Sma.Friend.FRIEND_TABLE_NAME;
		String sql_sleeps = "drop table if exists " + Sma.Sleep.SLEEP_TABLE_NAME;
		String sql_sports = "drop table if exists " + Sma.Sport.SPORT_TABLE_NAME;
		String sql_aim = "drop table if exists " + Sma.Aim.AIM_TABLE_NAME;
		String sql_clock = "drop table if exists " + Sma.Clock.CLOCK_TABLE_NAME;
		String sql_track = "drop table if exists " + Sma.Track.TRACK_TABLE_NAME;
		String sql_rate = "drop table if exists " + Sma.Rate.RATE_TABLE_NAME;
		String sql_exercise = "drop table if exists " + Sma.Exercise.EXERCIXE_TABLE_NAME;
		db.execSQL(sql_user);
		db.execSQL(sql_switch);
		db.execSQL(sql_friends);
		db.execSQL(sql_sleeps);
		db.execSQL(sql_sports);
		db.execSQL(sql_aim);
		db.execSQL(sql_clock);
		db.execSQL(sql_track);
		db.execSQL(sql_rate);
		db.execSQL(sql_exercise);
	}

	/**
	 * Removes the whole database file instead of dropping tables. It returns true only if the file
	 * was deleted.
	 */
	public boolean deleteDB(Context ctx) {
		return ctx.deleteDatabase(DataBaseHelper.NAME);
	}
}
