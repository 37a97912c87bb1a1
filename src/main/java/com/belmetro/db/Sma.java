/*
 * Gathers the constants the data layer shares: the provider authority, the database file name and
 * version, and integer codes per table. Each table also has a nested class with its column names,
 * MIME types, content URI and create statement. DataBaseHelper runs these create statements in
 * onCreate, and some in onUpgrade, so a column added here reaches existing files only through a
 * matching onUpgrade step. Each nested class implements BaseColumns, which adds the _ID and _COUNT
 * name constants.
 */
package com.belmetro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Sma {

	public final static String AUTHORITY = "com.sma.app.provider";

	public final static String DATABASE_NAME = "sma.db";
	/**
	 * The helper constructor passes its own VERSION, also 3, to the platform rather than this
	 * value.
	 */
	public final static int DATABASE_VERSION = 3;
	/**
	 * Codes come in pairs: the high hex digit picks the table, and the low digit is 0 for ITEM and
	 * 1 for ITEM_ID. For example, SPORT_ITEM is 0x30 and SPORT_ITEM_ID is 0x31.
	 */
	public final static int USER_ITEM = 0x10;
	public final static int USER_ITEM_ID = 0x11;
	public final static int SWATCH_ITEM = 0x20;
	public final static int SWATCH_ITEM_ID = 0x21;
	public final static int FRIEND_ITEM = 0x60;
	public final static int FRIEND_ITEM_ID = 0x61;
	public final static int SLEEP_ITEM = 0x40;
	public final static int SLEEP_ITEM_ID = 0x41;
	public final static int SPORT_ITEM = 0x30;
	public final static int SPORT_ITEM_ID = 0x31;
	public final static int MESSAGE_ITEM = 0x50;
	public final static int MESSAGE_ITEM_ID = 0x51;

	public final static int AIM_ITEM = 0x70;
	public final static int AIM_ITEM_ID = 0x71;
	public final static int CLOCK_ITEM = 0x80;
	public final static int CLOCK_ITEM_ID = 0x81;
	public final static int TRACK_ITEM = 0x90;
	public final static int TRACK_ITEM_ID = 0x91;
	public final static int RATE_ITEM = 0xA0;
	public final static int RATE_ITEM_ID = 0xA1;
	public final static int EXERCISE_ITEM = 0xB0;
	public final static int EXERCISE_ITEM_ID = 0xB1;
	
	//用户信息
	public final static class Users implements BaseColumns {
		public final static String USER_TABLE_NAME = "users";
		/**
		 * Same string as BaseColumns._ID. The create statement makes it an autoincrement INTEGER
		 * key, so SQLite assigns it on insert and does not reuse it.
		 */
		public static final String ID = "_id";
		//用户账号
		public final static String User_Account = "user_account";
		public final static String ClientID = "client_id";
		public final static String NICKNAME = "nickName";
		public final static String HIGHT = "hight";
		public final static String WEIGHT = "weight";
		public final static String SEX = "sex";
		public final static String Age = "age";
		public final static String Aim_steps = "steps_Aim";
		public final static String Header_url = "header_url";
		/**
		 * Present in createUserTBSQL, and added by onUpgrade to databases below version 3, as is
		 * Header_icon_url.
		 */
		public static final String MacAddress = "mac_Address";
		public static final String Header_icon_url = "header_icon_url";
		//地址
		public static final String Adrress = "Adrress";
		public final static String Device_type = "device_type";
		/**
		 * Sorts users by insertion id, oldest first.
		 */
		public final static String DEFAULT_ORDER = ID + " asc";
		/**
		 * The dir type describes a cursor over many rows and the item type a single row, after
		 * Android's vnd.android.cursor convention. The other tables follow the same pattern with
		 * their own names.
		 */
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/users";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/users";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/users");
		/**
		 * user_account and client_id are not null, so inserts without them fail. When omitted, sex
		 * defaults to -1, age to 0 and other columns to NULL. hight and weight are REAL.
		 */
		public final static String createUserTBSQL = "create table "
				+ USER_TABLE_NAME + "(" + Users.ID
				+ " INTEGER primary key autoincrement," + User_Account
				+ " text not null," + ClientID + " text not null," + NICKNAME
				+ " text," + HIGHT + " REAL," + WEIGHT + " REAL," + SEX
				+ " int default -1," + Age + " int default 0," + Header_url
				+ " text default NULL," + Adrress + " text," + Device_type
				+ " text," + Aim_steps + " int," + MacAddress + " text,"
				+ Header_icon_url + " text" + ")";
		
	}


	//睡眠
	public final static class Sleep implements BaseColumns {
		public static final String SLEEP_TABLE_NAME = "sleep";
		public static final String Sleep_id = "sleep_id";
		public static final String User_account = "user_account";
		public static final String Sync = "sync_status";
		public static final String Action_time = "action_time";
		public static final String sleep_type = "sleep_type";
		public static final String Sleep_model = "time_type";
		public static final String Insert_time = "insert_time";
		public static final String MacAddress = "mac_Address";
		public static final String Sleep_date = "sleep_date";
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/sleep";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sleep";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/sleep");
		/**
		 * sleep_id is typed long, not INTEGER, so it is no rowid alias and gets no automatic
		 * value: callers supply the key, and a duplicate fails the insert. insert_time defaults to
		 * the insert's local time as text. sync_status defaults to 0, and every other column is
		 * not null and must be given.
		 */
		public final static String createSleepTBSQL = "create table "
				+ SLEEP_TABLE_NAME + "(" + Sleep_id + " long "
				+ " primary key," + Sleep_date + " text not null,"+ Sync + " int default 0,"
				+ Action_time + " int not null," + sleep_type + " int not null,"
				+ Sleep_model + " int not null," + Insert_time
				+ " DATETIME not null  DEFAULT"
				+ " (datetime('now','localtime')),"+ MacAddress+" text not null,"+User_account+" text not null )";
	}

	//运动
	public final static class Sport implements BaseColumns {
		public static final String SPORT_TABLE_NAME = "sport";
		public static final String Sport_ID = "sport_id";
		public static final String UserAccount = "user_account";
		public static final String MacAddress = "mac_Address";
		public static final String CountDate = "count_date";// 日期
		public static final String Distance = "distance";
		public static final String OffSet = "offset";// 时间偏移
		public static final String Calorie = "calorie";
		public static final String Steps = "steps";
		/**
		 * The sleep, sport, track, rate and exercise tables all name their sync flag sync_status,
		 * while Clock uses sync.
		 */
		public static final String Sync = "sync_status";
		/**
		 * As with sleep_id, sport_id is a caller-supplied long key. user_account, mac_Address,
		 * count_date and offset are not null. distance and calorie are float, giving REAL
		 * affinity. steps may be NULL, and sync_status defaults to 0.
		 */
		public static final String createSportTBSQL = "create table "
				+ SPORT_TABLE_NAME + "(" + Sport_ID + " long primary key,"
				+ UserAccount + " text not null," + MacAddress
				+ " text not null," + CountDate + " text not null," + Distance
				+ " float," + OffSet + " int not null," + Calorie
				+ " float," + Steps + " int," + Sync + " int default 0" + ")";
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/sport";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sport";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/sport");
	}


	//目标设置
	public final static class Aim implements BaseColumns {
		public static final String AIM_TABLE_NAME = "aim_tb";
		public static final String ID = "_id";
		/**
		 * The column is userAccount here, unlike the user_account used by the other tables.
		 */
		public static final String User_Account = "userAccount";
		public static final String Distance = "distance";
		public static final String Calories = "calories";
		public static final String Sleeplong = "sleep_long";
		public static final String Steps = "steps";
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/aim_tb";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/aim_tb";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/aim_tb");
		/**
		 * INTEGER PRIMARY KEY ASC with AUTOINCREMENT makes _id a rowid alias, assigned on insert
		 * and never reused. Distance, calories, steps and sleep_long each default to 0, so a row
		 * inserted with only userAccount reads back as zeros.
		 */
		public final static String createAIMTBSQL = "create table "
				+ AIM_TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY ASC"
				+ " AUTOINCREMENT," + User_Account + " TEXT," + Distance
				+ " REAL    DEFAULT ( 0 )," + Calories
				+ " REAL    DEFAULT ( 0 ),"
				+ Steps + " INTEGER DEFAULT ( 0 )," + Sleeplong
				+ " REAL    DEFAULT ( 0 )" + ")";
	}
	
	//消息
	public final static class Message implements BaseColumns {

		public static final String MSG_TABLE_NAME = "message";
		public static final String ID = "_id";
		public static final String Content = "contentString";
		public static final String Type = "msgType";
		public static final String Sender = "sender";
		public static final String Receiver = "receiver";
		public static final String Send_time = "send_time";
		public static final String Isuccess = "isuccess";

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/message";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/message";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/message");
		/**
		 * contentString, sender, receiver and send_time are required, while msgType and isuccess
		 * default to 0. send_time is text, so it sorts as text.
		 */
		public final static String createMsgTBSQL = "create table "
				+ MSG_TABLE_NAME + "(" + ID
				+ " INTEGER primary key autoincrement," + Content
				+ " text not null," + Type + " int not null default 0,"+ Sender
				+ " text not null," + Receiver + " text not null," + Send_time
				+ " text not null," + Isuccess
				+ " int not null default 0 )";

	}
	//闹钟
	public final static class Clock implements BaseColumns {
		public static final String CLOCK_TABLE_NAME = "clock_tb";
		public static final String CLOCK_ID = "clock_id";
		public static final String User_Account = "user_account";
		public static final String CTime = "clock_time";
		public static final String ClockName = "name";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		public static final String ClockOpen = "clockOpen";
		public static final String MacAddress = "mac_Address";
		public static final String Sync = "sync";
		public static final String REPEAT = "repeat";
		/**
		 * One column per weekday, Monday to Sunday in creation order.
		 */
		public static final String MONDAY = "mon_day";
		public static final String TUESDAY = "tues_day";
		public static final String WESDAY = "wes_day";
		public static final String THURDAY = "thur_day";
		public static final String FRIDDAY = "frid_day";
		public static final String STADAY = "sta_day";
		public static final String SUNDAY = "sun_day";
		
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/clock_tb";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/clock_tb";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/clock_tb");
		/**
		 * onUpgrade's select * copy from clock_old depends on this column order, so inserting or
		 * moving a column shifts where old values land. repeat, clockOpen, sync and each weekday
		 * column are INTEGER with a default of 0. clock_time, year, month, day and mac_Address are
		 * declared REAL, and clock_id is an autoincrement rowid alias as in Aim.
		 */
		public final static String createCLOCKTBSQL = "create table "
				+ CLOCK_TABLE_NAME + "(" + CLOCK_ID + " INTEGER PRIMARY KEY ASC"
				+ " AUTOINCREMENT," + User_Account + " TEXT," + CTime
				+ " REAL," + ClockName + " TEXT ," + YEAR
				+ " REAL," + MONTH + " REAL," + DAY + " REAL," + MacAddress
				+ " REAL," + Sync + " INTEGER DEFAULT(0)," + REPEAT
				+ " INTEGER DEFAULT ( 0 ),"
				+ ClockOpen + " INTEGER DEFAULT ( 0 ),"
				+ MONDAY + " INTEGER DEFAULT ( 0 )," + TUESDAY
				+ " INTEGER DEFAULT ( 0 )," + WESDAY + " INTEGER DEFAULT ( 0 ),"
				+ THURDAY + " INTEGER DEFAULT ( 0 )," + FRIDDAY
				+ " INTEGER DEFAULT ( 0 )," + STADAY + " INTEGER DEFAULT ( 0 ),"
				+ SUNDAY+" INTEGER DEFAULT ( 0 ))";

	}
	//轨迹
	public final static class Track implements BaseColumns {
		public static final String TRACK_TABLE_NAME = "track";
		public static final String Track_ID = "track_id";
		public static final String UserAccount = "user_account";
		public static final String Track_Date = "track_date";// 日期
		public static final String Track_Time = "track_time";// 毫秒
		public static final String Latitude = "track_lat";
		public static final String Longitude = "track_long";
		public static final String Sync = "sync_status";
		public static final String LocationModel = "location_model";

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/track";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/track";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/track");

		/**
		 * track_id is a caller-supplied long key, like sleep_id. track_lat and track_long are
		 * double, which gives REAL affinity. track_time and location_model may be NULL.
		 */
		public final static String createTrackTBSQL = "create table "
				+ TRACK_TABLE_NAME + "(" + Track_ID + " long primary key ,"
				+ UserAccount + " text not null," + Track_Date
				+ " text not null," + Track_Time + " long," + Latitude
				+ " double," + Longitude + " double," + Sync
				+ " int default 0," + LocationModel + " int" + ")";
	}

	public final static class Rate implements BaseColumns {
		public static final String RATE_TABLE_NAME = "rate";
		public static final String Rate_ID = "rate_id";
		public static final String UserAccount = "user_account";
		public static final String Rate_Date = "rate_date";// 日期
		public static final String Rate_Time = "rate_time";// 毫秒
		public static final String Rate_status = "rate_status"; // 心率状态，1为正常，0为异常
		public static final String Sync = "sync_status";
		public static final String Rate_value = "rate_value";
		
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/rate";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/rate";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/rate");

		/**
		 * onUpgrade from version 1 reruns this statement after dropping the old rate table.
		 * rate_id is a caller-supplied long key. rate_status, sync_status and rate_value default
		 * to 0, so a row inserted without a status reads as 0.
		 */
		public final static String createRateTBSQL = "create table "
				+ RATE_TABLE_NAME + "(" + Rate_ID + " long primary key ,"
				+ UserAccount + " text not null," + Rate_Date
				+ " text not null," + Rate_Time + " long," + Rate_status
				+ " int default 0,"  + Sync + " int default 0,"+Rate_value+" int default 0)";
	}
	
	public final static class Exercise implements BaseColumns {
		public static final String EXERCIXE_TABLE_NAME = "exercise";
		public static final String Exercise_ID = "exercise_ID";
		public static final String UserAccount = "user_account";
		public static final String Exercise_Date = "exercise_date";// 日期
		public static final String Start_Time = "start_time";// 毫秒
		public static final String End_Time = "end_time";
		public static final String Sync = "sync_status";
		public static final String Distance = "distance";
		public static final String Speed = "speed";
		public static final String Pacer = "pacer";
		public static final String Calorie = "calorie";
		
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/exercise";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/exercise";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/exercise");

		/**
		 * exercise_ID is a caller-supplied long key. start_time and end_time are long and may be
		 * NULL; distance, speed, pacer and calorie are REAL. sync_status defaults to 0.
		 */
		public final static String createExerciseTBSQL = "create table "
				+ EXERCIXE_TABLE_NAME + "(" + Exercise_ID + " long primary key ,"
				+ UserAccount + " text not null," + Exercise_Date
				+ " text not null," + Start_Time + " long," + End_Time
				+ " long," + Distance + " REAL," +Speed + " REAL,"+ Pacer + " REAL,"+ Calorie + " REAL,"
				 + Sync + " int default 0)";
	}
	
	
	//好友
	public final static class Friend implements BaseColumns {
		public static final String FRIEND_TABLE_NAME = "friends";
		public static final String Friend_Id = "friend_Id";
		public static final String User_Account = "user_account";
		public static final String Friend_Account = "friend_account";
		public static final String FriendName = "friendName";
		public static final String isFriend = "isFriend";

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/friends";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/friends";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/friends");
		/**
		 * friend_Id is an autoincrement INTEGER key. user_account, friend_account and friendName
		 * are required, while isFriend is text and may be NULL.
		 */
		public final static String createFriendTBSQL = "create table "
				+ FRIEND_TABLE_NAME + "(" + Friend_Id
				+ " INTEGER primary key autoincrement," + User_Account
				+ " text not null," + Friend_Account + " text not null,"
				+ FriendName + " text not null," + isFriend + " text" + ")";
	}

	//手表字段
	public final static class Swatch implements BaseColumns {

		public static final String SWATCH_TABLE_NAME = "swatch";
		public static final String ID = "_id";
		public static final String DeviceMac = "device_mac";
		public static final String DeviceName = "deviceName";
		public static final String Verison = "verison";
		public static final String UpdateTime = "update_time";
		
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/swatch";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/swatch";
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ Sma.AUTHORITY + "/swatch");
		/**
		 * update_time is a text column, so this descending order is by text. It lists the newest
		 * device first only when times are stored in a fixed-width, most-significant-first form.
		 */
		public final static String DEFAULT_ORDER = UpdateTime + " desc";
		/**
		 * Only device_mac is required, and _id is assigned on insert. Nothing in this schema stops
		 * the same MAC from being stored in two rows.
		 */
		public final static String createSWatchTBSQL = "create table "
				+ SWATCH_TABLE_NAME + "(" + ID
				+ " INTEGER primary key autoincrement," + DeviceMac
				+ " text not null," + DeviceName + " text," + Verison
				+ " text," + UpdateTime + " text" + ")";
	}
	
}
