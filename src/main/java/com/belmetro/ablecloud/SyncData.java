/*
 * Pulls one account's sport, sleep, alarm and watch settings from the cloud service and stores
 * them on the device. Each public sync method builds an ACMsg named after its kind of data,
 * carrying only user_account, and hands it to the shared SendMsgManager. The reply arrives later
 * in a PayloadCallback: its success branch converts the returned objects into local entities for
 * SmaDao or into the "sma" preferences, and its error branch only logs. The methods do not depend
 * on each other and can be called in any order. Server dates are brought to yyyy-MM-dd form by
 * isyyyy_MM_dd and formatDate before they are stored.
 */
package com.belmetro.ablecloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.entity.ClockEntity;
import com.umeng.common.message.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从服务器同步sma相关设置
 * @para userAccount 登录用户
 */
public class SyncData {
	/**
	 * Account sent with every request and passed to SmaDao as the owner of the stored rows.
	 */
	private String userAccount;
	private SmaDao dao;
	private SendMsgManager sendManager;
	private SharedPreferences preferences;
	
	public SyncData(String user_Account, Context mContext) {
		super();
		this.userAccount = user_Account;
		dao = new SmaDao(mContext);
		sendManager = SendMsgManager.getSendSerivceIntance();
		// Same private preferences file that sync_sma_down writes the watch settings into.
		preferences = mContext.getSharedPreferences("sma", Context.MODE_PRIVATE);
	}

	/**
	 * 从服务器下载未同步的运动数据
	 */
	public void sync_sport_down(){
		
		ACMsg msg = new ACMsg();
		msg.setName( "sync_sport");
		msg.put("user_account", userAccount);
		// The request is asynchronous: this method returns at once, and rows are saved only later,
		// when success runs.
		sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {

			@Override
			public void success(ACMsg msg) {
				List<ACObject> aclist = msg.getList("sport_sync_rt");
				// A null or empty reply list saves nothing and leaves the local sport data as it
				// is.
				if(aclist != null && aclist.size()>0){
					ArrayList<SportEntity>  splist = new ArrayList<SportEntity>();
					for(ACObject obj:aclist){
						SportEntity sport = new SportEntity();
						sport.setSport_id(obj.getLong("sport_id"));
						sport.setUserAccount(obj.get("user_account").toString());
						sport.setMacAddress(obj.get("mac_Address").toString());
						// Numeric fields are converted through their string form, so a value that
						// is not a plain number makes the parse throw inside the callback, and
						// nothing from this reply is saved because the DAO call comes after the
						// loop.
						sport.setOffSet(Integer.parseInt(obj.get("offset").toString()));
						sport.setSteps(Integer.parseInt(obj.get("steps").toString()));
						sport.setDistance(Float.parseFloat(obj.get("distance").toString()));
						sport.setCalorie(Float.parseFloat(obj.get("calorie").toString()));
						String str = obj.get("count_date").toString();
						// Dates not already in yyyy-MM-dd form are taken to be eight digits in
						// yyyyMMdd form; any other text becomes an empty string through
						// formatDate.
						if(!isyyyy_MM_dd(str)){
							str = formatDate(str);
						}
						sport.setCountDate(str);
						// Marked 1 so that rows taken from the server are stored as already
						// synchronised.
						sport.setSync(1);
						splist.add(sport);
					}
					dao.SyncSportList(splist, userAccount);
				}
			}

			@Override
			public void error(ACException e) {
				Log.e("ljh", "sync error "+e.getErrorCode() + "/errorMsg : "
						+ e.getMessage());
			}
			
		});
	}
	
	
	/**
	 * 从服务器下载未同步的睡眠数据
	 */
	public void sync_sleep_down(){
		
		ACMsg msg = new ACMsg();
		msg.setName( "sync_sleep");
		msg.put("user_account", userAccount);
		sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {

			@Override
			public void success(ACMsg msg) {
				List<ACObject> aclist = msg.getList("sleep_sync_rt");
				if(aclist != null && aclist.size()>0){
					ArrayList<SleepEntity>  sleepList = new ArrayList<SleepEntity>();
					for(ACObject obj:aclist){
						SleepEntity sleep = new SleepEntity();
						String str = obj.getString("sleep_date").toString();
						if(!isyyyy_MM_dd(str)){
							str = formatDate(str);
						}
						sleep.setSleep_date(str);
						sleep.setSleep_id(obj.getLong("sleep_id"));
						sleep.setUserAccount(obj.getString("user_account"));
						sleep.setActionTime(obj.get("action_time")+"");
						// time_type from the server becomes the local sleep model; each long value
						// is narrowed to int.
						sleep.setSleep_model((int)obj.getLong("time_type"));
						sleep.setSleep_type((int)obj.getLong("sleep_type"));
						sleep.setMacAddress(obj.getString("mac_Address"));
						sleep.setSync(1);
						sleepList.add(sleep);
					}
					dao.syncSleepDataDown(userAccount, sleepList);
				}
			}

			@Override
			public void error(ACException e) {
				Log.e("ljh", "sync error "+e.getErrorCode() + "/errorMsg : "
						+ e.getMessage());
			}
			
		});
	}
	
	/**
	 * 从服务器下载闹钟信息
	 */
	public void sync_clock_down(){
		
		ACMsg msg = new ACMsg();
		msg.setName( "sync_clock");
		msg.put("user_account", userAccount);
		sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {

			@Override
			public void success(ACMsg msg) {
				List<ACObject> aclist = msg.getList("clock_sync_rt");
				
				if(aclist != null && aclist.size()>0){
					//删除本地所有闹钟
					dao.delAllClocks(userAccount);
					for(ACObject obj:aclist){
						ClockEntity clock = new ClockEntity();
						clock.setAccount(obj.getString("user_account"));
						clock.setClockName(obj.getString("name"));
						clock.setMacAddress(obj.getString("mac_Address"));
						clock.setClock_time(obj.get("clock_time").toString());
						clock.setOpenOrClose((int)obj.getLong("clockOpen"));
						clock.setRepeat((int)obj.getLong("repeat"));
						clock.setYear((int)obj.getLong("year"));
						clock.setMonth((int)obj.getLong("month"));
						clock.setDay((int)obj.getLong("day"));
						clock.setMon_day((int)obj.getLong("mon_day"));
						clock.setTues_day((int)obj.getLong("tues_day"));
						clock.setWes_day((int)obj.getLong("wes_day"));
						clock.setThur_day((int)obj.getLong("thur_day"));
						clock.setFrid_day((int)obj.getLong("frid_day"));
						clock.setSta_day((int)obj.getLong("sta_day"));
						clock.setSun_day((int)obj.getLong("sun_day"));
						// The server's clock_id is kept as the local id of the alarm.
						clock.set_id((int)obj.getLong("clock_id"));
						clock.setSync(1);
						dao.addNewClock(userAccount, clock);
						
				    }	
				}
			}

			@Override
			public void error(ACException e) {
				Log.e("ljh", "sync error "+e.getErrorCode() + "/errorMsg : "
						+ e.getMessage());
			}
			
		});
	}
	
	/**
	 * 从服务器同步手表开关等个人设置
	 */
	public void sync_sma_down(){
		
			ACMsg msg = new ACMsg();
			msg.setName( "sync_sma");
			msg.put("user_account", userAccount);
			sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {

						@Override
						public void success(ACMsg msg) {
							
							ACObject obj = msg.get("sma_data");
							if(obj != null){
								// Each value is committed in its own edit, and the server keys map
								// to different preference names, for example long_min to
								// long_sit_time and tel_notic to call_notic.
								preferences.edit().putInt("long_sit_time", (int)obj.getLong("long_min")).commit();	
								preferences.edit().putInt("long_sit_start", (int)obj.getLong("long_sit_start")).commit();	
								preferences.edit().putInt("long_sit_end", (int)obj.getLong("long_sit_end")).commit();	
								preferences.edit().putString("long_sit_weekDays", obj.getString("weeks")).commit();	
								// Only the value 1 turns a switch on; 0 or any other number stores
								// false.
								boolean open_lost = obj.getLong("lost_open")==1?true:false;
								preferences.edit().putBoolean("lost_notice", open_lost).commit();	
								
								boolean msg_notic = obj.getLong("msg_notic")==1?true:false;
								preferences.edit().putBoolean("msg_notic", msg_notic).commit();	
								
								boolean tel_notic = obj.getLong("tel_notic")==1?true:false;
								preferences.edit().putBoolean("call_notic", tel_notic).commit();	
								
								boolean long_sit = obj.getLong("long_sit_open")==1?true:false;
								preferences.edit().putBoolean("long_sit", long_sit).commit();	
								
							}
						}

						@Override
						public void error(ACException e) {
							Log.e("ljh", "sync error "+e.getErrorCode() + "/errorMsg : "
									+ e.getMessage());
						}
					});
	}
	
	/**
	 * 判断日期是否为指定格式yyyy-MM-dd
	 * @param date 要判断的字符串
	 * @return
	 */
	public boolean isyyyy_MM_dd(String date){
		
		// Checks the shape only (four digits, two digits, two digits), so a string such as
		// 9999-99-99 also matches.
		String pat = "\\d{4}-\\d{2}-\\d{2}";  
        Pattern p = Pattern.compile(pat);  
        Matcher m = p.matcher(date);  
        return m.matches();  
	      
	}
	
	/**
	 * 将不满足要求的日期格式化为yyyy-MM-dd格式
	 * @param str 要格式化的数据
	 * @return
	 */
	public String formatDate(String str){

		// Input must be in yyyyMMdd form; SimpleDateFormat is lenient by default, so out-of-range
		// month or day values roll over instead of failing.
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
		// Stays empty when parsing fails, and callers then store that empty string as the date.
		String sfstr = "";
		try {
			sfstr = sf2.format(sf1.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sfstr;
	}
}
