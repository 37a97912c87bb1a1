/*
 * Pulls one user's stored records from the cloud service and writes them to local storage. Each
 * download method builds an ACMsg named with a Config sync constant, adds the user_account, and
 * sends it through the shared SendMsgManager. The reply arrives later in a callback: list replies
 * are mapped record by record into entities that are given sync value 1 and handed to SmaDao. The
 * device-settings reply is a single object and goes into the "sma" SharedPreferences instead. The
 * five downloads are independent and can be called in any order; a failure is only logged, and
 * nothing reports completion to the caller. Sport and sleep dates are normalised to yyyy-MM-dd
 * through isyyyy_MM_dd and formatDate.
 */
package com.belmetro.ablecloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.brinomex.utils.L;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.entity.ClockEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadDataManager {
    /**
     * Sent as user_account in every request, and also passed to each SmaDao write, separately from
     * the account field inside each record.
     */
    private String userAccount;
    private SendMsgManager sendManager;
    private SmaDao dao;
    private SharedPreferences preferences;

    /**
     * Each instance opens its own SmaDao and preferences handle but shares the single
     * SendMsgManager.
     */
    public DownloadDataManager(String user_Account, Context mContext) {
        userAccount = user_Account;
        dao = new SmaDao(mContext);
        sendManager = SendMsgManager.getSendSerivceIntance();
        preferences = mContext.getSharedPreferences("sma", mContext.MODE_PRIVATE);
    }

    /**
     * Requests sport records and stores each element of the "sport_sync_rt" list; a null or empty
     * list writes nothing.
     */
    public void downloadSport() {
        ACMsg msg = new ACMsg();
        msg.setName(Config.syncSport);
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> aclist = msg.getList("sport_sync_rt");
                if (aclist != null && aclist.size() > 0) {
                    for (ACObject object : aclist) {
                        SportEntity sport = new SportEntity();
                        sport.setSport_id(object.getLong("sport_id"));
                        // Every numeric field is read through toString and then parsed, so a
                        // number or a numeric string both work; a non-numeric value throws
                        // NumberFormatException inside the callback and stops the remaining
                        // records.
                        sport.setUserAccount(object.get("user_account").toString());
                        sport.setMacAddress(object.get("mac_Address").toString());
                        sport.setOffSet(Integer.parseInt(object.get("offset").toString()));
                        sport.setSteps(Integer.parseInt(object.get("steps").toString()));
                        sport.setDistance(Float.parseFloat(object.get("distance").toString()));
                        sport.setCalorie(Float.parseFloat(object.get("calorie").toString()));
                        // The service may send count_date as yyyyMMdd; any value not already
                        // shaped yyyy-MM-dd is converted, and one that fails to parse is stored as
                        // an empty string.
                        String str = object.get("count_date").toString();
                        if (!isyyyy_MM_dd(str)) {
                            str = formatDate(str);
                        }
                        sport.setCountDate(str);
                        // Every downloaded record, in all four list downloads, gets sync value 1
                        // before it is stored.
                        sport.setSync(1);

                        dao.addSportData(sport, userAccount);

                    }

                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sport error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    /**
     * Requests sleep records from the "sleep_sync_rt" list, with the same date normalisation as
     * sport.
     */
    public void downloadSleep() {

        ACMsg msg = new ACMsg();
        msg.setName(Config.syncSleep);
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> aclist = msg.getList("sleep_sync_rt");
                if (aclist != null && aclist.size() > 0) {
                    for (ACObject object : aclist) {
                        SleepEntity sleep = new SleepEntity();
                        String str = object.getString("sleep_date").toString();
                        if (!isyyyy_MM_dd(str)) {
                            str = formatDate(str);
                        }
                        sleep.setSleep_date(str);
                        sleep.setSleep_id(object.getLong("sleep_id"));
                        sleep.setUserAccount(object.getString("user_account"));
                        sleep.setActionTime(object.getString("action_time"));
                        // The service field time_type is stored as the sleep model; long values
                        // are narrowed to int by the cast.
                        sleep.setSleep_model((int) object.getLong("time_type"));
                        sleep.setSleep_type((int) object.getLong("sleep_type"));
                        sleep.setMacAddress(object.getString("mac_Address"));
                        sleep.setSync(1);
                        dao.addSleepData(userAccount, sleep);

                    }

                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sleep error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    /**
     * Requests heart-rate records from the "ratelist" list; rate_time arrives as a string and is
     * parsed to a long, and each stored record is also logged.
     */
    public void downloadRate() {
        ACMsg msg = new ACMsg();
        msg.setName(Config.syncRate);
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                List<ACObject> list = acMsg.getList("ratelist");
                if (list != null && list.size() > 0) {
                    for (ACObject rf : list) {
                        RateEntity rate = new RateEntity();

                        rate.setUserAccount(rf.getString("user_account"));
                        rate.setRate_Id(rf.getLong("rate_id"));
                        rate.setRate_value(rf.getInt("rate_value"));
                        rate.setRate_time(Long.parseLong(rf.getString("rate_time")));
                        rate.setRate_status(rf.getInt("rate_status"));
                        rate.setRate_date(rf.getString("rate_date"));
                        rate.setSync(1);
                        dao.addRateData(rate, userAccount);
                        L.e("rate data = [" + rate.toString() + "]");
                    }
                }


            }

            @Override
            public void error(ACException e) {
                L.e("download rate error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });

    }


    /**
     * Requests alarm clocks and replaces the user's local clock set with the reply.
     */
    public void downloadClock() {
        ACMsg msg = new ACMsg();
        msg.setName(Config.syncClock);
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> list = msg.getList("clock_sync_rt");
                if (list != null && list.size() > 0) {
                    // Local clocks are deleted only when the reply holds at least one clock, so an
                    // empty or missing list leaves the existing clocks in place.
                    dao.delAllClocks(userAccount);
                    for (ACObject object : list) {
                        ClockEntity clock = new ClockEntity();
                        clock.setAccount(object.getString("user_account"));
                        clock.setClockName(object.getString("name"));
                        clock.setMacAddress(object.getString("mac_Address"));
                        clock.setClock_time(object.get("clock_time").toString());
                        clock.setOpenOrClose((int) object.getLong("clockOpen"));
                        clock.setRepeat((int) object.getLong("repeat"));
                        clock.setYear((int) object.getLong("year"));
                        clock.setMonth((int) object.getLong("month"));
                        clock.setDay((int) object.getLong("day"));
                        // Each weekday has its own flag field, copied one by one alongside the
                        // combined repeat value.
                        clock.setMon_day((int) object.getLong("mon_day"));
                        clock.setTues_day((int) object.getLong("tues_day"));
                        clock.setWes_day((int) object.getLong("wes_day"));
                        clock.setThur_day((int) object.getLong("thur_day"));
                        clock.setFrid_day((int) object.getLong("frid_day"));
                        clock.setSta_day((int) object.getLong("sta_day"));
                        clock.setSun_day((int) object.getLong("sun_day"));
                        // The server's clock_id becomes the local id of the clock.
                        clock.set_id((int) object.getLong("clock_id"));
                        clock.setSync(1);

                        dao.addNewClock(userAccount, clock);

                    }
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download clock error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });


    }

    /**
     * Requests the device settings as one "sma_data" object and copies them into preferences; a
     * missing object changes nothing.
     */
    public void downloadSma() {
        ACMsg msg = new ACMsg();
        msg.setName(Config.syncSma);
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                ACObject obj = msg.get("sma_data");
                if (obj != null) {
                    // Several keys are renamed on the way: long_min becomes long_sit_time, weeks
                    // becomes long_sit_weekDays, and tel_notic becomes call_notic. Each value is
                    // committed in its own edit.
                    preferences.edit().putInt("long_sit_time", (int) obj.getLong("long_min")).commit();
                    preferences.edit().putInt("long_sit_start", (int) obj.getLong("long_sit_start")).commit();
                    preferences.edit().putInt("long_sit_end", (int) obj.getLong("long_sit_end")).commit();
                    preferences.edit().putString("long_sit_weekDays", obj.getString("weeks")).commit();
                    boolean open_lost = false;
                    // Only a value of exactly 1 turns a switch on; 0 or any other number stores
                    // false. The same rule applies to the three switches below.
                    if (obj.getLong("lost_open") == 1) {
                        open_lost = true;
                    }
                    preferences.edit().putBoolean("lost_notice", open_lost).commit();
                    boolean msg_notic = false;
                    if (obj.getLong("msg_notic") == 1) {
                        msg_notic = true;
                    }
                    preferences.edit().putBoolean("msg_notic", msg_notic).commit();
                    boolean tel_notic = false;
                    if (obj.getLong("tel_notic") == 1) {
                        tel_notic = true;
                    }
                    preferences.edit().putBoolean("call_notic", tel_notic).commit();
                    boolean open_longsit = false;
                    if (obj.getLong("long_sit_open") == 1) {
                        open_longsit = true;
                    }
                    preferences.edit().putBoolean("long_sit", open_longsit).commit();
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sma error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });


    }


    /**
     * Checks only the shape: four digits, hyphen, two digits, hyphen, two digits, over the whole
     * string. Out-of-range parts such as month 13 still match.
     */
    public boolean isyyyy_MM_dd(String date) {
        String pat = "\\d{4}-\\d{2}-\\d{2}";
        Pattern p = Pattern.compile(pat);
        Matcher m = p.matcher(date);
        return m.matches();
    }

    /**
     * Parses the input as yyyyMMdd and reformats it as yyyy-MM-dd in the default locale; on
     * ParseException the stack trace is printed and an empty string is returned.
     */
    public String formatDate(String str) {
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String sfstr = "";
        try {
            sfstr = sf2.format(sf1.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sfstr;
    }

}
