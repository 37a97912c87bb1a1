/*
 * Stores and reads a wearable's data for each user account: step samples, the user profile, goals,
 * sleep points, alarms, GPS track points, heart rate and exercise sessions. Single-row writes and
 * most reads go through the ContentResolver with the Sma.* URIs. Batch syncs and the sleep queries
 * open the SQLiteDatabase from DataBaseHelper directly and use transactions and compiled
 * statements. Sync paths delete rows by id or key before inserting, so a re-received record
 * replaces its older copy. getOneDaySleepData rebuilds one night on a minute axis where the
 * morning date's times are shifted by 1440, and leaves its ordered transition list in the shared
 * slist field, which getSlist exposes.
 */
package com.belmetro.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.brinomex.utils.L;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.ExerciseEntity;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.TrackEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.ClockEntity;
import com.belmetro.entity.SleepStatusObject;
import com.belmetro.tools.LogTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * slist is instance state rewritten by getOneDaySleepData, so concurrent sleep calculations on one
 * instance would overwrite each other's transition list.
 */
public class SmaDao {

	private Context mContext;
	/**
	 * Helper used by the batch and sleep paths; several methods fetch their own local helper with
	 * the same factory call instead of using this field.
	 */
	DataBaseHelper dbHelper;

	/**
	 * The stored context supplies getContentResolver for every provider-based method below.
	 */
	public SmaDao(Context context) {
		mContext = context;
		dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
	}
	
	/**
	 * Writes one sport sample for an account; nothing happens when the sport or account is null or
	 * the account is empty.
	 */
	public void addSportData(SportEntity sport,String User_Account){
		if(sport!=null&&User_Account!=null&&!"".equals(User_Account)){
			ContentResolver contentResolver= mContext.getContentResolver();
			//避免重复添加
			contentResolver.delete(Sma.Sport.CONTENT_URI, "user_account = ? and offset = ? and count_date = ? ", new String[]{User_Account,String.valueOf(sport.getOffSet()),sport.getCountDate()});
			// The row with the same account, offset and count_date was deleted just above, so this
			// insert acts as a replace when the band sends the same sample again.
			ContentValues values = new ContentValues();
			//防止手环是空，出现异常。
			String macAddress = sport.getMacAddress();
			if(macAddress==null){
				macAddress="";
			}
			values.put("sport_id", sport.getSport_id());
			values.put("user_account", User_Account);
			values.put("mac_Address", macAddress);
			values.put("offset", sport.getOffSet());
			values.put("distance", sport.getDistance());
			// sport.getCountDate() is also a delete argument above; a null date would throw at
			// this toString call.
			values.put("count_date",sport.getCountDate().toString());
			values.put("steps", sport.getSteps());
			values.put("calorie", sport.getCalorie());
			// sync_status is stored as the entity gives it; SyncSportList later sets it to 1 for
			// uploaded rows.
			values.put("sync_status", sport.getSync());
			
			contentResolver.insert(Sma.Sport.CONTENT_URI, values);
		
		}
	}
		/**
		 * Marks each listed sport row as uploaded (sync_status = 1), matching it by the entity's
		 * own user account and sport_id, not by the user_account argument. All updates run in one
		 * transaction, and the database handle is closed afterwards.
		 */
		public void SyncSportList(List<SportEntity> sportlist, String user_account) {
			if (sportlist != null
					&& (sportlist.size() >= 0 || !user_account.equals(""))
					&& user_account != null) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (SportEntity entity : sportlist) {
					String sql = "update sport set sync_status = 1 where user_account = ? and sport_id = ?";
					db.execSQL(sql, new Object[]{entity.getUserAccount(), entity.getSport_id()});
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	
	
	//根据起始日期查询
	public ArrayList<SportEntity> getPeriodData(String start_date,String end_date,String account)
	{
		// Returns null when either date is null or empty; otherwise a list, which is empty when no
		// row matches. BETWEEN includes both ends and compares count_date as text, which follows
		// calendar order for the zero-padded yyyy-MM-dd form that getCurDate produces.
		ArrayList<SportEntity> splist=null;
		if(end_date!=null&&!"".equals(end_date)&&start_date!=null&&!start_date.equals(""))
		{
			ContentResolver contentResolver = mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI,null,"user_account= ? and count_date BETWEEN ? AND ? ",new String[]{account,start_date,end_date},null);
			splist = new ArrayList<SportEntity>();
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					SportEntity sport = new SportEntity();
					sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
					sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
					// Each row is treated as plain step data, so the sport type is fixed at 0;
					// offset is not read in this query.
					sport.setSprot_type(0);
					String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
					sport.setCountDate(dateString);
					sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
					splist.add(sport);
				}while(cursor.moveToNext());
			}
		}
		return splist;
	}
	public ArrayList<SportEntity> getTodaySportListData(String today_date,String account)
	{
		// Same shape as getPeriodData for a single date, but it also copies each row's offset; the
		// result is null only when today_date is null or empty.
		ArrayList<SportEntity> splist=null;
		if(today_date!=null&&!"".equals(today_date))
		{
			ContentResolver contentResolver = mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI,null,"count_date= ? and user_account= ?",new String[]{today_date,account},null);
			splist = new ArrayList<SportEntity>();
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					SportEntity sport = new SportEntity();
					sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
					sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					sport.setOffSet(cursor.getInt(cursor.getColumnIndex("offset")));
					sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
					sport.setSprot_type(0);
					String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
					sport.setCountDate(dateString);
					sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
					splist.add(sport);
				}while(cursor.moveToNext());
			}
		}
		return splist;
	}
	public int getTodaySteps(String account,String date)
	{
		// Returns 0 when no row matches the date and account; when rows exist, t_steps stays 0
		// only if moveToLast fails.
		int t_steps = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI, null, "count_date= ? and user_account = ?", new String[]{date,account},"steps desc");
		if(cursor.getCount()==0)
		{
			return 0;
		}
		else{
			if(cursor.moveToLast())
			{
				t_steps = cursor.getInt(cursor.getColumnIndex("steps"));
			}
			return t_steps;
		}
	}
	//根据传递的参数获取当天运动数据
	public SportEntity getCurDaySportData(String dayString,String userAccount)
	{
		// Returns null when the account has no row for the day. Rows with non-zero calorie are
		// summed into the result. Among rows with zero calorie, the one with the most steps
		// replaces the result object itself. Example: rows (calorie 0, 500 steps) then (calorie 0,
		// 800 steps) return the second row's entity with 800 steps. Rows (calorie 10, 300 steps)
		// and (calorie 5, 200 steps) return a fresh entity with calorie 15 and steps 500.
		int maxStep = 0;
		float calorie=0;
		int steps=0;
		float distance=0;
		SportEntity sportEntity = null;
		ContentResolver contentResolver= mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI, null, "count_date= ? and user_account = ?", new String[]{dayString,userAccount}, null);
        ArrayList<SportEntity> splist = new ArrayList<SportEntity>();	
		if(cursor!=null&&cursor.getCount()>0){
			sportEntity = new SportEntity();
			cursor.moveToFirst();
			do{
				SportEntity sport = new SportEntity();
				sport.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
				sport.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				sport.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				sport.setSprot_type(0);
				String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
				sport.setCountDate(dateString);
				sport.setOffSet(cursor.getInt(cursor.getColumnIndex("offset")));
				sport.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				splist.add(sport);
			}while(cursor.moveToNext());
			cursor.close();
		}
		if(splist.size()>0)
		{
			for (SportEntity s : splist) {
				if(s.getCalorie()!=0)
				{
					calorie +=s.getCalorie();
					steps +=s.getSteps();
					distance +=s.getDistance();
					// Running totals are written into whatever object sportEntity refers to at
					// this point, which may be a row entity adopted in the else branch.
					sportEntity.setCalorie(calorie);
					sportEntity.setSteps(steps);
					sportEntity.setDistance(distance);
				}
				else{
					if(s.getSteps()>maxStep)
					{
						maxStep = s.getSteps();
						sportEntity = s;
					}
				}
			}
		}
		return sportEntity;
	}
	//add/reg the userinfo
	public void addUser(UserEntity user)
	{
		// Inserts a user row through the provider; no existing row for the account is looked up or
		// removed first.
		if(user!=null){
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_account", user.getAccount());
			values.put("client_id", user.getClient_id());
			values.put("hight", user.getHight());
			values.put("weight", user.getWeight());
			values.put("sex", user.getSex());
			values.put("age", user.getAge());
			values.put("nickName", user.getNickName());
			values.put("header_url", user.getHeader_url());
			values.put("steps_Aim", user.getAim_steps());
			contentResolver.insert(Sma.Users.CONTENT_URI, values);
		}
	}
	//get the userinfo
	public UserEntity getUserInfo(String userAccount)
	{
		// Returns null for a null or empty account, but a new, unfilled UserEntity when the
		// account has no row, so null does not mean "not stored". Only the first matching row is
		// read, and header_url and steps_Aim are not copied back.
		UserEntity user = null;
		if(userAccount==null||"".equals(userAccount))
		{
			return user;
		}
		else{
			user = new UserEntity();
			DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("users", null, "user_account= ? ", new String[]{userAccount}, null, null, null);
			if(cursor !=null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				
				user.setAccount(userAccount);
				user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				user.setClient_id(cursor.getString(cursor.getColumnIndex("client_id")));
				user.setHight(cursor.getInt(cursor.getColumnIndex("hight")));
				user.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));
				user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				user.setAddress(cursor.getString(cursor.getColumnIndex("Adrress")));
			}
		}
		return user;
	}
	//modify userinfo
	public boolean modifyUserInfo(String userAccount,UserEntity user,int type)
	{
		// Returns true only when the inputs are present and the update changed at least one row.
		// The row is matched by the userAccount argument while user_account is overwritten with
		// user.getAccount(), so the stored key can change. For any type other than 0 the stored
		// nickName is kept.
		boolean isSuc=true;
		if(user!=null&&userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_account", user.getAccount());
			values.put("client_id", user.getClient_id());
			values.put("hight", user.getHight());
			values.put("weight", user.getWeight());
			values.put("sex", user.getSex());
			values.put("age", user.getAge());
			values.put("header_url", user.getHeader_url());
			if(type==0)//只有type为0时才修改nickname
			{
				values.put("nickName", user.getNickName());
			}
			int rt = contentResolver.update(Sma.Users.CONTENT_URI,values, "user_account= ? ", new String[]{userAccount});
			if(rt<=0)
			{
				isSuc = false;
			}
		}
		else{
			isSuc =false;
		}
		return isSuc;
	}
	
	public int checkUserExist(String userAccount)
	{
		// Returns the _id of the first users row for the account, or -1 when the account is null,
		// empty or not stored.
		int table_id = -1;
		//user不为空
		if(userAccount!=null&&!"".equals(userAccount))
		{
			DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("users", new String[]{"_id"}, "user_account = ? ", new String[]{userAccount}, null, null, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				cursor.moveToFirst();
				table_id = cursor.getInt(0);
				cursor.close();
			}
		}
		return table_id;
	}
	
	//add a new aim
	public void addAim(String userAccount,AimEntity aim)
	{
		// Nothing is deleted first, so calling this for an account that already has a goal adds a
		// second row, and getAim reads only the first.
		if(aim!=null&&userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("userAccount", userAccount);
			values.put("distance", aim.getDistance());
			values.put("calories", aim.getCalories());
			values.put("steps", aim.getSteps());
			values.put("sleep_long", aim.getSleeplong());
			contentResolver.insert(Sma.Aim.CONTENT_URI, values);
		}
	}
	//modify aim
	public boolean modifyAim(String user,AimEntity aim)
	{
		// Rows are matched by the user argument, but userAccount is written from aim.getAccount();
		// returns true when at least one row changed. aim is dereferenced without a null check.
		ContentResolver contentResolver= mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("userAccount", aim.getAccount());
		values.put("distance", aim.getDistance());
		values.put("calories", aim.getCalories());
		values.put("steps", aim.getSteps());
		values.put("sleep_long", aim.getSleeplong());
		
		int rt = contentResolver.update(Sma.Aim.CONTENT_URI,values, "userAccount=?", new String[]{user});
		if(rt>0)
		{
			
			return true;
		}
		else{
			return false;
		}
	}
	public void syncAimStep(String user_account, int steps,UserEntity user) {
		// If the account already has a goal row, only its steps column is replaced, and the stored
		// calories, distance and sleep length stay. Otherwise a new goal is derived from the steps
		// and the user's weight, and nothing is written when user is null.
		ContentResolver contentResolver= mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("steps", steps);
		// The goal table's account column is userAccount, not user_account as in the sport and
		// user tables.
		Cursor cursor = contentResolver.query(Sma.Aim.CONTENT_URI, null, "userAccount= ? ", new String[]{user_account}, null);
		if(cursor!=null&&cursor.getCount()>0){
			contentResolver.update(Sma.Aim.CONTENT_URI, values, "userAccount=?", new String[]{user_account});
		}else{
			AimEntity entity = new AimEntity();
			if(user!=null){
				float mcalories=0;
				float mdistance=0;
				// Sex 1 uses the larger factors. Example with weight 60 and 10000 steps: calories
				// 0.00055*60*10000 = 330 and distance 0.75*10000/1000 = 7.5; the other branch
				// gives 276 and 6.5.
				if(user.getSex()==1){
					mcalories = (float)(0.00055*user.getWeight()*steps);
					mdistance =(float) (0.75*steps/1000);
					entity.setCalories(mcalories);
					entity.setDistance(mdistance);
					entity.setSteps(steps);
				}else{
					mcalories = (float)(0.00046*user.getWeight()*steps);
					mdistance =(float) (0.65*steps/1000);
					entity.setCalories(mcalories);
					entity.setDistance(mdistance);
					entity.setSteps(steps);
				}
				// The new goal's sleep length is not set in this method, so it keeps the value
				// AimEntity starts with.
				addAim(user_account, entity);
			}
		}
		
	}
	
	
	public AimEntity getAim(String userAccount)
	{
		// Returns null for a null or empty account and also when no goal row exists, unlike
		// getUserInfo, which returns an empty entity in that case.
		AimEntity aim = null;
		if(userAccount==null||userAccount.equals(""))
		{
			return aim;
		}
		else{
			DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("aim_tb", null, "userAccount= ? ", new String[]{userAccount}, null, null, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				aim= new AimEntity();
				cursor.moveToFirst();
				aim.setAccount(userAccount);
				aim.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				aim.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				aim.setCalories(cursor.getFloat(cursor.getColumnIndex("calories")));
				aim.setSleeplong(cursor.getFloat(cursor.getColumnIndex("sleep_long")));
			}
			
			return aim;
	
		}
	}
	
	
	//add base data to sleep table
	public void addSleepData(String userAccount,SleepEntity sleep)
	{
		// Writes one sleep point. The row with the same sleep_id is deleted first across all
		// accounts, so a re-synced point replaces its earlier copy.
		if(userAccount!=null&&!"".equals(userAccount)&&sleep!=null)
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			//防止同步的数据重复
			contentResolver.delete(Sma.Sleep.CONTENT_URI, "sleep_id = ? ", new String[]{String.valueOf(sleep.getSleep_id())});
			ContentValues values = new ContentValues();
			String sleep_date = sleep.getSleep_date();
			values.put("user_account", userAccount);
			values.put("sleep_id", sleep.getSleep_id());
			values.put("sleep_date", sleep_date);
			values.put("action_time",sleep.getActionTime());
			// The entity's sleep model is stored as time_type; the sleep readers below treat
			// sleep_type 1 with time_type 1 as falling asleep and sleep_type 1 with time_type 0 as
			// waking.
			values.put("time_type", sleep.getSleep_model());
			values.put("sleep_type", sleep.getSleep_type());
			values.put("sync_status", sleep.getSync());
			String macAddress = sleep.getMacAddress();
			if(macAddress==null)
			{
				macAddress="";
			}
			values.put("mac_Address", macAddress);
			contentResolver.insert(Sma.Sleep.CONTENT_URI, values);
		}
	}
	//从服务器同步来的数据保存到数据库里
	public void syncSleepDataDown(String userAccount,List<SleepEntity> sleeplist)
	{
		// Applies a server batch in two transactions: first every listed sleep_id is deleted, then
		// every entity is inserted with sync_status forced to 1. Each row's account comes from the
		// entity, and userAccount only gates the call. Because all deletes run before any insert,
		// an id listed twice ends up as two rows.
		if(userAccount!=null&&!"".equals(userAccount)&&sleeplist!=null)
		{
			String sql="delete from sleep where sleep_id = ? ";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			SQLiteStatement stat = db.compileStatement(sql);
			db.beginTransaction();
			for (SleepEntity entity : sleeplist) {
				// The compiled statement is reused; bindLong replaces the previous binding for
				// each entity.
				stat.bindLong(1, entity.getSleep_id());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
			String addSql="insert into sleep(user_account,sleep_id,sleep_date,action_time,time_type,mac_Address,sync_status,sleep_type) values(?,?,?,?,?,?,?,?)";
			SQLiteStatement addStat = db.compileStatement(addSql);
			db.beginTransaction();
			for (SleepEntity s : sleeplist) {
				addStat.bindString(1, s.getUserAccount());
				addStat.bindLong(2, s.getSleep_id());
				addStat.bindString(3, s.getSleep_date());
				addStat.bindString(4, s.getActionTime());
				addStat.bindLong(5, s.getSleep_model());
				
				// bindString throws on null, so a missing MAC is bound as an empty string; the
				// account, date and action time have no such fallback and must be non-null.
				String mac_Address = s.getMacAddress();
				if(mac_Address==null)
				{
					addStat.bindString(6,"");
				}else{
					addStat.bindString(6,mac_Address);
				}
				// Rows from the server are stored as already synced.
				addStat.bindLong(7, 1L);
				addStat.bindLong(8, s.getSleep_type());
				addStat.executeInsert();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	/**
	 * 根据index_day(当前时间基础上偏移量)获取偏移后的日期
	 * */
	private String getCurDate(int index_day)
    {
    	// Returns today shifted by index_day days as yyyy-MM-dd. Setting DAY_OF_MONTH outside the
    	// month works because Calendar is lenient by default: on the 31st an offset of 1 sets day
    	// 32, which becomes the 1st of the next month, and an offset of -1 on the 1st sets day 0,
    	// the last day of the previous month.
    	Calendar calendar = Calendar.getInstance();
    	int year = calendar.get(Calendar.YEAR);//当前Calendar的年月日
    	int month = calendar.get(Calendar.MONTH); //系统设置前为月份减1
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	day = calendar.get(Calendar.DAY_OF_MONTH);
    	
    	day+=index_day;//加上偏移量
    	calendar.set(Calendar.DAY_OF_MONTH, day);
    	
    	Date dt = calendar.getTime();//得到当前指定Calendar所表示的时间
    	DateFormat ft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    	return ft.format(dt);
    } 
	/**
	 * 获取一个完整的睡眠数据(睡眠状态的转变点)
	 * @param preDate:前一天的日期
	 * @param today:当天的日期
	 * @param userAccount:
	 * */
	public ArrayList<SleepEntity> getOneDaySleepList(String preDate,String today,String userAccount)
	{
		// Collects one night for the account: points from preDate at or after minute 1320 (22:00)
		// and from today up to minute 600 (10:00), ordered by date and then time. If no fall point
		// exists, the first entry is relabelled as one. Likewise, if no wake point exists, the
		// last entry is relabelled as the wake point.
		ArrayList<SleepEntity>list = new ArrayList<SleepEntity>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		  Cursor cs = db.query("sleep", null, "user_account = ? and ((sleep_date = ? and action_time >= 1320) or (sleep_date = ? and action_time <= 600)) ", new String[]{userAccount,preDate,today}, null,null, "sleep_date,action_time asc");
		  int type_count=0;
		  boolean isHaveFall = false;
		  boolean isHaveWake = false;
		  while(cs.moveToNext()){
			  SleepEntity se = new SleepEntity();
			  se.setActionTime(cs.getString(cs.getColumnIndex("action_time")));
			  // sleep_type and time_type are copied as stored; only the in-memory copies of the
			  // first and last entries may be changed below, and the table rows are never
			  // rewritten.
			  int type = cs.getInt(cs.getColumnIndex("sleep_type"));
			  int mode= cs.getInt(cs.getColumnIndex("time_type"));
			  se.setSleep_type(type);
			  se.setSleep_model(mode);
			  if(type==1){
				  type_count++;
			  }
			  if(type==1&&mode==1){
				  isHaveFall=true;
			  }
			  if(type==1&&mode==0){
				  isHaveWake=true;
			  }
			  list.add(se);
		  }
		  int size = list.size();
		  //没有入睡点时把第一条记为入睡
		  if(!isHaveFall&&size>0){
			  list.get(0).setSleep_type(1);
			  list.get(0).setSleep_model(1);
			  type_count++;
		  }
		  //没有醒来点时把最后一条记为醒来
		  if(!isHaveWake&&size>0){
			  list.get(size-1).setSleep_type(1);
			  list.get(size-1).setSleep_model(0);
			  type_count++;
		  }
		 
		  L.i("SmaDao getOneDaySleepList >>>> "+list.toString());
		// With fewer than two points an empty list is returned. A single point would have been
		// relabelled twice and ended as a wake point.
		if(size>1){
			return list;
		}else{
			return  new  ArrayList<SleepEntity>();
		}
		
	}
/**
 * 获取一个完整的睡眠数据
 * @param dtString:指定日期的下一天
 * @param userAccount:
 * @param day_index:当前时间基础上偏移量
 * */
public SleepEntity getOneDaySleepData(String dtString,String userAccount,int day_index)
{
	  // Computes one night's summary on one minute axis. Evening-date minutes keep their value and
	  // morning-date (dtString) minutes get 1440 added, so 23:00 is 1380 and 07:00 next morning is
	  // 1860. It finds the latest fall point and the first qualifying wake point, then walks the
	  // state changes between them to split the night into deep, light and awake minutes. When no
	  // wake point qualifies, all fields come back 0 and slist keeps its previous content.
	  int up_number=0;
	  ArrayList<Integer> sleepList = new ArrayList<Integer>();
	  SleepEntity sleepBean = new SleepEntity();
	  int sleep_status = -1;
	  int action_point = 0;
	  int wakeup_time = 0;
	  int wakeup_action_time=0;
	  DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
	  SQLiteDatabase db = dbHelper.getWritableDatabase();
	  Cursor scursor;
		  int default_time=1320;//22:00
		  int fallsleep_time=default_time;
		  // The evening date comes from day_index - 1 relative to today, independent of dtString;
		  // the +1440 shift assumes dtString is the day after it.
		  String fallSleep_date = getCurDate(day_index-1);
		  
		  // Candidates are every fall point on the evening date plus those before minute 300
		  // (05:00) on the morning date; the SQL order is replaced by the sort below.
		  scursor = db.query("sleep", null, "user_account= ? and sleep_type= ? and time_type= ? and ((sleep_date = ? ) or (sleep_date = ? and action_time< 300 ))", new String[]{userAccount,String.valueOf(1),String.valueOf(1),String.valueOf(fallSleep_date),dtString}, null,null, "sleep_date,action_time desc");
		  if(scursor!=null&&scursor.getCount()>0){
			  
			  scursor.moveToFirst();
			  do{
				  String Mysleep_date = scursor.getString(scursor.getColumnIndex("sleep_date"));
				  int temp_time =scursor.getInt(scursor.getColumnIndex("action_time"));
				  if(Mysleep_date.equals(dtString)){
					  // Morning points are shifted so they rank above any evening point: minute 30
					  // becomes 1470.
					  temp_time=temp_time+1440;
				  }
				  sleepList.add(temp_time);
			  }while(scursor.moveToNext());
			  // Example: evening candidates 1350 and 1400 plus a morning one at 30, shifted to
			  // 1470, sort to 1470, 1400, 1350.
			  Collections.sort(sleepList, timeComparator);
			
			  fallsleep_time = sleepList.get(0);//降序排列后取最晚的入睡时间
		  }

	  // A fall time before 22:00 (1320) is raised to 1320, and 1320 is also used when no candidate
	  // was found; a fall at 21:00 therefore counts from 22:00.
	  if(fallsleep_time<default_time){
		  fallsleep_time=default_time;
	  }
	  ArrayList<SleepObject> tlist= new ArrayList<SleepObject>();
	  Cursor wcursor = db.query("sleep", null, "user_account= ? and sleep_date = ? and sleep_type= ? and time_type= ? ", new String[]{userAccount,dtString,String.valueOf(1),String.valueOf(0)}, null,null, "sleep_date,action_time asc");//升序排列
	  if(wcursor!=null&&wcursor.getCount()>0){
		  wcursor.moveToFirst();
		  do{
			  SleepObject obj = new SleepObject();
			  int action_time = wcursor.getInt(wcursor.getColumnIndex("action_time"));
			  obj.setAction_time(action_time);
			  obj.setSleep_type(wcursor.getInt(wcursor.getColumnIndex("sleep_type")));
			  obj.setAction_type(wcursor.getInt(wcursor.getColumnIndex("time_type")));
			  tlist.add(obj);
		  }while(wcursor.moveToNext());
		  wcursor.close();
	  }
	//取符合条件的起床时间
	  if(tlist!=null){
		  for (SleepObject t : tlist) {
			  int temp_time = t.action_time+1440;
			  // A wake point qualifies when its shifted time is above 1620 and at most 2460,
			  // meaning a stored minute after 03:00 and up to 17:00. The first such point in
			  // ascending order wins. Example: wake points at 120 and 420 pick 420, which gives
			  // 1860.
			  if(t.getSleep_type()==1&&t.getAction_type()==0&&temp_time >1620&&temp_time<=(1440+1020))
			  {
				  wakeup_time = t.action_time;
				  wakeup_action_time =temp_time;
				  break;
			  }
		  }
	  }
	  if(wakeup_time<=0)
	  {
		  sleepBean.setFallsleep_time(0);
		  sleepBean.setWeakup_time(0);
		  sleepBean.setUp_number(0);
		  sleepBean.setDeep_time(0);
		  sleepBean.setTint_time(0);
		  sleepBean.setClear_time(0);
		  return sleepBean;
	  }else{
		  // Both bean times keep their shifted values; a 07:00 wake is stored as 1860.
		  sleepBean.setFallsleep_time(fallsleep_time);
		  sleepBean.setWeakup_time(wakeup_action_time);
	  }
	  //最后统计结果
	  Cursor rtcursor;
	  int temp_time=fallsleep_time;
	  // When the latest fall point lies after midnight (at or above 1440), the date is re-derived
	  // from day_index and the minute moved back into 0–1439 to match the stored action_time. The
	  // two date conditions are then joined with and instead of or.
	  if(fallsleep_time>=1440){
		  fallSleep_date = getCurDate(day_index);
		  temp_time = fallsleep_time - 1440;
		  rtcursor = db.query("sleep", null, "user_account = ? and ((sleep_date= ? and action_time>= ? ) and (sleep_date= ? and action_time<= ? )) ", new String[]{userAccount,fallSleep_date,String.valueOf(temp_time),dtString,String.valueOf(wakeup_time)}, null,null, null);
	  }else{
		  rtcursor = db.query("sleep", null, "user_account = ? and ((sleep_date= ? and action_time>= ? ) or (sleep_date= ? and action_time<= ? )) ", new String[]{userAccount,fallSleep_date,String.valueOf(temp_time),dtString,String.valueOf(wakeup_time)}, null,null, null);
	  }
	  // slist is cleared only here, after a wake point was found, and is then refilled for this
	  // night.
	  slist.clear();
	  if(rtcursor!=null&&rtcursor.getCount()>0){
		  rtcursor.moveToFirst();
		  do{
			  int sleep_model = rtcursor.getInt(rtcursor.getColumnIndex("time_type"));
			  int sleep_type = rtcursor.getInt(rtcursor.getColumnIndex("sleep_type"));
			  // Every time_type 2 row in the window is counted in up_number before the marker
			  // filter, and it is also kept below as a light-sleep change.
			  if(sleep_model==2)
			  {
				  up_number++;
			  }
			  //跳过入睡点和醒来点
			  if(sleep_type==1&&sleep_model==1){
				  continue;
			  }
			  if(sleep_type==1&&sleep_model==0)
			  {
				  continue;
			  }
			 int action_time = rtcursor.getInt(rtcursor.getColumnIndex("action_time"));
			 String curData = rtcursor.getString(rtcursor.getColumnIndex("sleep_date"));
			 // Morning-date changes get the same +1440 shift as the fall and wake times so that
			 // interval lengths can be subtracted directly.
			 if(curData.equals(dtString)){
				 action_time+=1440;
			 }
			  L.e("sleep_model = "+sleep_model+" , sleep_status = "+sleep_status+" , action_time = "+action_time+" , action_point = "+action_point);
			  
			  SleepStatusObject obj = new SleepStatusObject();
			  obj.setAction_time(action_time);
			  obj.setAction_type(sleep_model);
			  slist.add(obj);
		  }while(rtcursor.moveToNext());
	  }
	 //添加入睡时间
	  SleepStatusObject fall_obj = new SleepStatusObject();
	  // 33 and 34 lie outside the state codes 1–3. The fall marker goes first and the wake marker
	  // last, framing the stored changes.
	  fall_obj.setAction_type(33);
	  fall_obj.setAction_time(fallsleep_time);
	  slist.add(0,fall_obj);
	  
	  //添加最后的醒来时间
	  SleepStatusObject wake_obj = new SleepStatusObject();
	  wake_obj.setAction_type(34);
	  wake_obj.setAction_time(wakeup_action_time);
	  slist.add(wake_obj);
	  
	  for(int i=0;i<slist.size();i++)
	  {
		  L.w("Date["+i+"] = "+slist.get(i).toString());
	  }
	  //通过列表统计得出深睡清醒浅睡时间(3:清醒, 1:深睡, 2:浅睡)
	  int status = -1;
	  int time=0;
	  int time_clear=0;
	  int time_deep=0;
	  int time_tint=0;
	  for(int i=0;i<slist.size();i++)
	  {
		  //睡眠状态在转变
		  if(slist.get(i).getAction_type()==3)
		  {
			  if(status==3)
			  {
				  time_clear += (slist.get(i).getAction_time()-time);
			  }
			  else if(status==1)
			  {
				  time_deep += (slist.get(i).getAction_time()-time);
			    
			  }else if(status==2)
			  {
				  time_tint += (slist.get(i).getAction_time()-time);
			  }
			  else{
				  if(i==1)
				  {
					  slist.get(0).setAction_type(3);
				  }
				  time_clear += (slist.get(i).getAction_time()-time);
			  }
			  status = slist.get(i).getAction_type();
			  time = slist.get(i).getAction_time();
			
		  }
		  else if(slist.get(i).getAction_type()==1){
			  if(status==3)
			  {
				  time_clear += (slist.get(i).getAction_time()-time);
			  }
			  else if(status==1)
			  {
				  time_deep += (slist.get(i).getAction_time()-time);
			    
			  }
			  else if(status==2)
			  {
				  time_tint += (slist.get(i).getAction_time()-time);
			  }
			  else{
				  if(i==1)
				  {
					  slist.get(0).setAction_type(1);
				  }
				  time_deep += (slist.get(i).getAction_time()-time);
			  }
			  status = slist.get(i).getAction_type();
			  time = slist.get(i).getAction_time();
		  }
		  else if(slist.get(i).getAction_type()==2){
			  if(status==3)
			  {
				  time_clear += (slist.get(i).getAction_time()-time);
			  }
			  else if(status==1)
			  {
				  time_deep += (slist.get(i).getAction_time()-time);
			    
			  }
			  else if(status==2)
			  {
				  time_tint += (slist.get(i).getAction_time()-time);
			  }
			  else{
				  if(i==1)
				  {
					  slist.get(0).setAction_type(2);
				  }
				  time_tint += (slist.get(i).getAction_time()-time);
			  }
			  status = slist.get(i).getAction_type();
			  time = slist.get(i).getAction_time();
		  }
		  else{
				 // Any other type, including the wake marker 34, only closes the running interval;
				 // at index 0 the fall marker sets status 33 and the start time. With no change
				 // between the markers, status stays 33 and all three totals remain 0.
				 if(status==3)
				  {
					  time_clear += (slist.get(i).getAction_time()-time);
				  }
			
				 else if(status==1)
				  {
					  time_deep += (slist.get(i).getAction_time()-time);
				    
				  }
				
				 else if(status==2)
				  {
					  time_tint += (slist.get(i).getAction_time()-time);
				  }
				 else if(i==0){
					 status = slist.get(i).getAction_type();
					 time = slist.get(i).getAction_time();
				 }
			}
	  }
	  // up_number counts every time_type 2 row in the window, independent of the minute totals.
	  sleepBean.setUp_number(up_number);
	  sleepBean.setDeep_time(time_deep);
	  sleepBean.setTint_time(time_tint);
	  sleepBean.setClear_time(time_clear);
	 return sleepBean;
}

	
	//new Clock
	public void addNewClock(String userAccount, ClockEntity clock) {
		// Inserts an alarm for the account. clock_id is not written here, and a null MAC is stored
		// as an empty string.
		if(userAccount!=null&&!"".equals(userAccount)&&clock!=null)
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_account", userAccount);
			values.put("name", clock.getClockName());
			values.put("clockOpen", clock.getOpenOrClose());
			values.put("clock_time", clock.getClock_time());
			values.put("mon_day", clock.getMon_day());
			values.put("tues_day", clock.getTues_day());
			values.put("wes_day", clock.getWes_day());
			values.put("thur_day", clock.getThur_day());
			values.put("frid_day", clock.getFrid_day());
			values.put("sta_day", clock.getSta_day());
			values.put("sun_day", clock.getSun_day());

			values.put("year", clock.getYear());
			values.put("month", clock.getMonth());
			values.put("day", clock.getDay());
			values.put("repeat", clock.getRepeat());
			values.put("sync", clock.getSync());
			String macAddress = clock.getMacAddress();
			if(macAddress==null)
			{
				macAddress="";
			}
			values.put("mac_Address", macAddress);
			contentResolver.insert(Sma.Clock.CONTENT_URI, values);
		}
	}

	//query the ClockList
	public ArrayList<ClockEntity> queryClockList(String userAccount)
	{
		// Returns null for a null or empty account, otherwise a list that is empty when no alarm
		// exists. _id is filled from clock_id, the key that modifyClock and delClock match on.
		// sync is only logged, and neither sync nor mac_Address is copied into the entity.
		ArrayList<ClockEntity> clist=null;
		if(userAccount!=null&&!userAccount.equals(""))
		{
			clist = new ArrayList<ClockEntity>();
			DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("clock_tb", null, "user_account= ? ", new String[]{userAccount}, null, null,null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				cursor.moveToFirst();
				do{
					ClockEntity entity = new ClockEntity();
					entity.set_id(cursor.getInt(cursor.getColumnIndex("clock_id")));
					entity.setAccount(cursor.getString(cursor.getColumnIndex("user_account")));
					entity.setClockName(cursor.getString(cursor.getColumnIndex("name")));
					entity.setOpenOrClose(cursor.getInt(cursor.getColumnIndex("clockOpen")));
					entity.setClock_time(cursor.getString(cursor.getColumnIndex("clock_time")));
					
					entity.setMon_day(cursor.getInt(cursor.getColumnIndex("mon_day")));
					entity.setTues_day(cursor.getInt(cursor.getColumnIndex("tues_day")));
					entity.setWes_day(cursor.getInt(cursor.getColumnIndex("wes_day")));
					entity.setThur_day(cursor.getInt(cursor.getColumnIndex("thur_day")));
					entity.setFrid_day(cursor.getInt(cursor.getColumnIndex("frid_day")));
					entity.setSta_day(cursor.getInt(cursor.getColumnIndex("sta_day")));
					entity.setSun_day(cursor.getInt(cursor.getColumnIndex("sun_day")));
					entity.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					entity.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					entity.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					entity.setRepeat(cursor.getInt(cursor.getColumnIndex("repeat")));
					Log.i("SmaDao", "clock_id: "+cursor.getInt(cursor.getColumnIndex("clock_id"))+"/sync : "+cursor.getInt(cursor.getColumnIndex("sync")));
					clist.add(entity);
				}while(cursor.moveToNext());
				cursor.close();
			}
		}
		return clist;
	}

	//modify the ClockInfo
	public int modifyClock(int _id,ClockEntity clock) {
		// Overwrites the alarm whose clock_id equals _id and returns the number of rows changed, 0
		// if none. sync and mac_Address are not in the values, so their stored values stay.
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", clock.getAccount());
		values.put("name", clock.getClockName());
		values.put("clock_time",clock.getClock_time());
		values.put("clockOpen", clock.getOpenOrClose());
		values.put("mon_day", clock.getMon_day());
		values.put("tues_day", clock.getTues_day());
		values.put("wes_day", clock.getWes_day());
		values.put("thur_day", clock.getThur_day());
		values.put("frid_day", clock.getFrid_day());
		values.put("sta_day", clock.getSta_day());
		values.put("sun_day", clock.getSun_day());
		values.put("year", clock.getYear());
		values.put("month",clock.getMonth());
		values.put("day", clock.getDay());
		values.put("repeat", clock.getRepeat());
		
		int rowAffect =resolver.update(Sma.Clock.CONTENT_URI, values, "clock_id= ? ", new String[]{String.valueOf(_id)});
		return rowAffect;
	}
	//delete the Clock	
	public int delClock(long id)
	{
		// Returns how many rows were deleted; 0 means no alarm had that clock_id.
		ContentResolver resolver = mContext.getContentResolver();
		int rowAffect = resolver.delete(Sma.Clock.CONTENT_URI, "clock_id = ? ", new String[]{String.valueOf(id)});
		return rowAffect;
	}
	
	//delete All the Clocks
	public int delAllClocks(String userAccount) {
		// Removes every alarm of the account and returns how many were deleted.
		ContentResolver resolver = mContext.getContentResolver();
		int rowAffect = resolver.delete(Sma.Clock.CONTENT_URI, "user_account = ? ", new String[]{userAccount});
		return rowAffect;
	}
	
	//内部类
	public class SleepObject {
		  /**
		   * Holds one wake candidate read in getOneDaySleepData: the unshifted stored minute,
		   * time_type as action_type, and sleep_type. As a non-static inner class, each instance
		   * is tied to a SmaDao.
		   */
		  private int action_type;
		  private int action_time;
		  private int sleep_type;
		public int getAction_type() {
			return action_type;
		}
		public void setAction_type(int action_type) {
			this.action_type = action_type;
		}
		public int getAction_time() {
			return action_time;
		}
		public void setAction_time(int action_time) {
			this.action_time = action_time;
		}
		public int getSleep_type() {
			return sleep_type;
		}
		public void setSleep_type(int sleep_type) {
			this.sleep_type = sleep_type;
		}
		 
		 
	 }
	 //降序排列
	 Comparator<Integer> timeComparator = new Comparator<Integer>(){
			@Override
			public int compare(Integer pre, Integer next) {
				// Example: compare(100, 200) returns 1, so 200 sorts ahead of 100. The equality
				// test uses intValue because == on two Integer objects compares references.
				return next>pre?1:(next.intValue()==pre.intValue())?0:-1;
			}
			 
		 };
	/**
	 * Filled by getOneDaySleepData with the fall marker 33, the stored changes in shifted minutes,
	 * and the wake marker 34, including the relabelling of index 0.
	 */
	private ArrayList<SleepStatusObject> slist=new ArrayList<SleepStatusObject>();
	/**
	 * Returns the live list, not a copy, so a caller holding it sees it cleared and refilled by
	 * the next successful getOneDaySleepData call.
	 */
	public ArrayList<SleepStatusObject> getSlist() {
		return slist;
	}
	public void setSlist(ArrayList<SleepStatusObject> slist) {
		// The list set here is the one the next getOneDaySleepData call clears and fills.
		this.slist = slist;
	}

	//update the HeaderIcon
	public void updateHeaderIcon(String url, String userAccount) 
	{
		// Writes header_url with raw SQL on the helper's database rather than through the provider
		// as modifyUserInfo does; an account with no row gives no signal.
		DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update users set header_url = ? where user_account = ?";
		db.execSQL(sql, new Object[]{url, userAccount});	
	}
	/**
	 * 把日志写入到文件里
	 */
	private void productLogs(String userAccount, StringBuffer logBuffer) {
		// Converts the buffered text to bytes with LogTools and hands them to writeLogs for the
		// account.
		LogTools tools = new LogTools();
		byte[] logs = tools.log2bytes(logBuffer.toString());
		tools.writeLogs(userAccount,logs);
	}
	//-------------------------------Track-------------------------------
	public void addTrackData(TrackEntity entity,String userAccount)
	{
		// Inserts one location point with no duplicate check, so repeated calls store repeated
		// points.
		if(entity!=null&&userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_account", userAccount);
			values.put("track_id", entity.getTrack_ID());
			values.put("track_date", entity.getTrack_date());
			values.put("track_time", entity.getTrack_time());
			values.put("track_lat", entity.getLatitude());
			values.put("track_long", entity.getLongitude());
			values.put("sync_status", entity.getSync());
			values.put("location_model", entity.getLocationModel());
			contentResolver.insert(Sma.Track.CONTENT_URI, values);
		}
	}
	//get track info for one track
	public ArrayList<TrackEntity> getOneTrackLists(String userAccount,String date,long startTime,long endTime)
	{
		// Returns null for a null or empty account. Points must match the date and lie strictly
		// between startTime and endTime, so a point exactly at either bound is excluded;
		// deleteOneTrack uses an inclusive BETWEEN instead.
		ArrayList<TrackEntity> lists = null;
		if(userAccount!=null&&!"".equals(userAccount))
		{
			lists = new ArrayList<TrackEntity>();
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Track.CONTENT_URI, null, "user_account= ? and track_date = ? and track_time > ? and track_time < ? ",new String[]{userAccount,date,String.valueOf(startTime),String.valueOf(endTime)}, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					TrackEntity bean = new TrackEntity(); 
					bean.setTrack_ID(cursor.getLong(cursor.getColumnIndex("track_id")));
					bean.setTrack_date(cursor.getString(cursor.getColumnIndex("track_date")));
					bean.setTrack_time(cursor.getLong(cursor.getColumnIndex("track_time")));
					bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("track_lat")));
					bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("track_long")));
					bean.setLocationModel(cursor.getInt(cursor.getColumnIndex("location_model")));
					lists.add(bean);
				}
				cursor.close();
			}
		}
		return lists;
	}

	public void deleteTracks(String userAccount,long startTrack_ID,long endTrack_ID)
	{
		// Keeps the account's points with track_id from startTrack_ID to endTrack_ID inclusive and
		// deletes the rest. Example: bounds 10 and 20 delete ids 9 and 21 but keep 10 and 20.
		if(userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(Sma.Track.CONTENT_URI,"user_account= ? and (track_id < ? or track_id > ?)",new String[]{userAccount,String.valueOf(startTrack_ID),String.valueOf(endTrack_ID)});
		}
	}
	//删除某用户某次运动
	public void deleteOneTrack(String userAccount,String track_date,String start_time,String end_time)
	{
		// Deletes the account's points on track_date whose track_time lies between start_time and
		// end_time, both ends included; the bounds are bound as strings.
		if(userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(Sma.Track.CONTENT_URI, "user_account= ? and track_date= ? and track_time BETWEEN ? AND ? ",new String[]{userAccount,track_date,start_time,end_time});
		}
	}
//------------------------------------Rate------------------------------------
	public void SyncRateList(List<RateEntity> ratelist, String user_account)
	{
		// Uses the same replace pattern as syncSleepDataDown: every listed rate_id is deleted in
		// one transaction, then all entities are inserted in a second. Accounts come from each
		// entity, and sync_status is not written by this insert.
		if (ratelist != null
				&& (ratelist.size() >= 0 || !user_account.equals(""))
				&& user_account != null) {
			
			String sql="delete from rate where rate_id = ? ";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			SQLiteStatement stat = db.compileStatement(sql);
			db.beginTransaction();
			for (RateEntity entity : ratelist) {
				stat.bindLong(1, entity.getRate_Id());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
			
			String addSql="insert into rate(user_account,rate_id,rate_date,rate_time,rate_value,rate_status) values(?,?,?,?,?,?) ";
			SQLiteStatement addStat = db.compileStatement(addSql);
			db.beginTransaction();
			for (RateEntity n : ratelist) {
				addStat.bindString(1, n.getUserAccount());
				addStat.bindLong(2, n.getRate_Id());
				addStat.bindString(3, n.getRate_date());
				addStat.bindLong(4, n.getRate_time());
				addStat.bindLong(5, n.getRate_value());
				addStat.bindLong(6, n.getRate_status());
				// executeInsert returns the new row id, or -1 on failure; the id is only logged,
				// so a failed insert does not stop the batch.
				long i = addStat.executeInsert();
				L.e("insert into i = "+i);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	/**
	 * 运动心率
	 * @param entity:心率实体
	 * @param userAccount:某个用户的运动心率
	 * 
	 * */
	public void addRateData(RateEntity entity,String userAccount)
	{
		// Inserts only when no row with the same rate_id exists in any account; an existing row is
		// left unchanged, not updated. The existence cursor is closed on both paths.
		if(entity!=null&&userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI,null,"rate_id= ?", new String[]{String.valueOf(entity.getRate_Id())}, null);
			//数据未保存过才添加
			if(cursor==null||cursor.getCount()<=0){
				ContentValues values = new ContentValues();
				values.put("user_account", userAccount);
				values.put("rate_id", entity.getRate_Id());
				values.put("rate_date", entity.getRate_date());
				values.put("rate_time", entity.getRate_time());
				values.put("rate_status", entity.getRate_status());
				values.put("rate_value", entity.getRate_value());
				values.put("sync_status", entity.getSync());
				contentResolver.insert(Sma.Rate.CONTENT_URI, values);
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	//get exercise Rate info
	public ArrayList<RateEntity> getExerciseRateLists(String userAccount,String date,long startTime,long endTime)
	{
		// Returns null for a null or empty account; otherwise the STATUS_EXERCISE points of the
		// date whose rate_time lies strictly between the bounds.
		ArrayList<RateEntity> lists = null;
		if(userAccount!=null&&!"".equals(userAccount))
		{
			lists = new ArrayList<RateEntity>();
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null, "user_account= ? and rate_date = ? and rate_status = ? and rate_time > ? and rate_time < ? ",new String[]{userAccount,date,String.valueOf(RateEntity.STATUS_EXERCISE),String.valueOf(startTime),String.valueOf(endTime)}, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					RateEntity bean = new RateEntity(); 
					bean.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
					bean.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
					bean.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
					bean.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
					bean.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
					lists.add(bean);
				}
				cursor.close();
			}
		}
		return lists;
	}
	//获取某个用户某天的心率
	public ArrayList<RateEntity> getOneDayRateLists(String userAccount,String date)
	{
		// Only STATUS_NORMAL points are returned, so exercise readings from the same date are
		// excluded.
		ArrayList<RateEntity> lists = null;
		if(userAccount!=null&&!"".equals(userAccount))
		{
			lists = new ArrayList<RateEntity>();
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null, "user_account= ? and rate_date = ? and rate_status = ? ",new String[]{userAccount,date,String.valueOf(RateEntity.STATUS_NORMAL)}, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					RateEntity bean = new RateEntity(); 
					bean.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
					bean.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
					bean.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
					bean.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
					bean.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
					lists.add(bean);
				}
				cursor.close();
			}
		}
		return lists;
	}
	
	//查询某个时间段内的心率
	public ArrayList<RateEntity> getPeriodRateLists(String userAccount,String start_date,String end_date) {
		// Returns normal and exercise points across the inclusive date range; BETWEEN compares
		// rate_date as text.
		ArrayList<RateEntity> lists = null;
		if(userAccount!=null&&!"".equals(userAccount))
		{
			lists = new ArrayList<RateEntity>();
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null, "user_account= ? and rate_date BETWEEN ? AND ? ",new String[]{userAccount,start_date,end_date}, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					RateEntity bean = new RateEntity(); 
					bean.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
					bean.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
					bean.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
					bean.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
					bean.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
					lists.add(bean);
				}
			}
		}
		return lists;
	}
	
	
	//------------------------------------Exercise-------------------------------
	public void addExerciseData(ExerciseEntity entity,String userAccount)
	{
		// Inserts one exercise session with no duplicate check on exercise_ID.
		if(entity!=null&&userAccount!=null&&!"".equals(userAccount))
		{
			ContentResolver contentResolver= mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_account", userAccount);
			values.put("exercise_ID", entity.getExercise_id());
			values.put("exercise_date", entity.getExercise_date());
			values.put("start_time", entity.getStart_time());
			values.put("end_time", entity.getEnd_time());
			values.put("distance", entity.getDistance());
			values.put("speed", entity.getSpeed());
			values.put("pacer", entity.getPacer());
			values.put("calorie", entity.getCalorie());
			values.put("sync_status", entity.getSync());
			contentResolver.insert(Sma.Exercise.CONTENT_URI, values);
		}
	}
	//get all exercise info of a user
	public ArrayList<ExerciseEntity> getExerciseLists(String userAccount)
	{
		// Returns null for a null or empty account, otherwise every session of the account in
		// cursor order, with sync_status copied back, unlike the track and rate readers.
		ArrayList<ExerciseEntity> lists = null;
		if(userAccount!=null&&!"".equals(userAccount))
		{
			lists = new ArrayList<ExerciseEntity>();
			ContentResolver contentResolver= mContext.getContentResolver();
			Cursor cursor = contentResolver.query(Sma.Exercise.CONTENT_URI, null, "user_account= ? ",new String[]{userAccount}, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					ExerciseEntity bean = new ExerciseEntity(); 
					bean.setExercise_id(cursor.getLong(cursor.getColumnIndex("exercise_ID")));
					bean.setExercise_date(cursor.getString(cursor.getColumnIndex("exercise_date")));
					bean.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
					bean.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
					bean.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
					bean.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
					bean.setPacer(cursor.getFloat(cursor.getColumnIndex("pacer")));
					bean.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
					bean.setSync(cursor.getInt(cursor.getColumnIndex("sync_status")));
					lists.add(bean);
				}
			}
		}
		return lists;
	}
		
	public void deleteOneExercise(long id)
	{	
			// The delete matches on exercise_ID alone, so a session with that id is removed
			// whatever account it belongs to.
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(Sma.Exercise.CONTENT_URI, "exercise_ID= ? ",new String[]{String.valueOf(id)});
	}
}
