/*
 * Holds process-wide setup and one persisted settings store for the app. onCreate installs the
 * crash handler, opens the private "sma" preferences file, resets the static activity list, sets
 * up the cloud and push-message manager, and picks Config.template from the device country. Every
 * other method reads or writes one key in that file, so onCreate must run before any of them is
 * called. Each editor commits synchronously, and each getter supplies its own default when the key
 * was never written. NotificationService reads the same file directly, so some key names here are
 * shared with that class.
 */
package com.belmetro;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACNotificationMgr;
import com.brinomex.utils.L;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.utils.CrashHandler;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;

public class MyApplication extends Application {

    public boolean isConnected;
    /**
     * Static and recreated on each onCreate, so it is null until onCreate has run and empty right
     * after.
     */
    public static ArrayList<Activity> atyList;
    /**
     * Assigned once in onCreate. Every accessor below uses it without a null check, so none of
     * them may run before onCreate.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is obtained and initialised before any other setup step in onCreate,
        // and it receives the application context.
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(getApplicationContext());
        // Private file "sma" is the one store shared by every accessor below and by
        // NotificationService. Changing the name here would split the settings into two files.
        preferences = getSharedPreferences("sma", Context.MODE_PRIVATE);
        atyList = new ArrayList<>();
        umengInit();

        String country = getResources().getConfiguration().locale.getCountry();
        // Only the country code decides the template: a locale such as zh_CN gives 1, while en_US
        // or zh_TW give 0. It is evaluated once per process start, so a later locale change has no
        // effect until the process restarts.
        Config.template = country.equals("CN") ? 1 : 0;
    }
    public void editBondedDeviceAddress(String BondedDeviceAddress) {
        // Every editor uses commit(), which writes to disk synchronously on the calling thread. It
        // returns a success flag that all these methods ignore.
        preferences.edit().putString("bondedDeviceAddress",BondedDeviceAddress).commit();
    }
    public String getBondedDeviceAddress() {
        // Each getter returns the fallback passed as its second argument when the key is absent.
        // Here a device that was never bonded reads as the empty string.
        return preferences.getString("bondedDeviceAddress","");
    }
    public void editFirmWareVersion(String FirmWareVersion) {
        preferences.edit().putString("firmWareVersion",FirmWareVersion).commit();
    }
    public String getFirmWareVersion() {
        return preferences.getString("firmWareVersion","");
    }
    public void editBleVersion(String BleVersion) {
        preferences.edit().putString("bleVersion",BleVersion).commit();
    }
    public String getBleVersion() {
        return preferences.getString("bleVersion","");
    }
    public void editSleepDetection(boolean sleepDetection) {
        preferences.edit().putBoolean("sleepdetection",sleepDetection).commit();
    }
    public boolean getSleepDetection() {
        return preferences.getBoolean("sleepdetection",false);
    }
    public void editFirmType(String firmType) {
        preferences.edit().putString("firmtype",firmType).commit();
    }
    public String getFirmType() {
        return preferences.getString("firmtype","");
    }
    public void editAccountPwd(String password) {
        // This pair uses the same "password" key as editPwd/getPwd, so a write through either pair
        // shows up through both.
        preferences.edit().putString("password",password).commit();
    }
    public String getAccountPwd() {
        return preferences.getString("password","");
    }
    public void editThridLogin(boolean isLogin) {
        preferences.edit().putBoolean("isThridLogin",isLogin).commit();
    }
    public boolean isThridLogin() {
        return preferences.getBoolean("isThridLogin",false);
    }
    public void editAccount(String account) {
        preferences.edit().putString("account",account).commit();
    }

    public String getAccount(){
       return preferences.getString("account","");
    }
    public void editCurActivity(String ActivityName) {
        preferences.edit().putString("curActivity",ActivityName).commit();
    }

    public String getCurActivtiy(){
        return preferences.getString("curActivity","");
    }

    public void editNickName(String nickName) {
        preferences.edit().putString("nickName",nickName).commit();
    }

    public String getNickName(){
        // Unlike most string getters here, the fallback is "sma_watch" rather than empty.
        return preferences.getString("nickName","sma_watch");
    }
    public void editUnit(int unit) {
        preferences.edit().putInt("unit",unit).commit();
    }

    public int getUnit(){
        return preferences.getInt("unit",0);
    }

    public void editFriendName(String friendName) {
        preferences.edit().putString("friendName",friendName).commit();
    }

    public String getFriendName(){
        return preferences.getString("friendName","");
    }
    public void editFriendAccount(String account) {
        preferences.edit().putString("friend_Account",account).commit();
    }

    public String getFriendAccount() {
        return preferences.getString("friend_Account","");
    }

    public void editPwd(String pwd) {
        preferences.edit().putString("password",pwd).commit();
    }

    public String getPwd(){
        return preferences.getString("password","");
    }

    public void editUserID(int id) {
        preferences.edit().putInt("user_id",id).commit();
    }

    public int getUserID(){
        // Returns -1 when no id has been stored.
        return preferences.getInt("user_id",-1);
    }

    public void editBonded(boolean isBonded) {
        preferences.edit().putBoolean("bonded",isBonded).commit();
    }

    public boolean getBonded() {
        return preferences.getBoolean("bonded",false);
    }

    public void editWatchType(String watchType) {
        preferences.edit().putString("sma_type",watchType).commit();
    }

    public String getWatchType() {
        return preferences.getString("sma_type","");
    }
    public void  editLongSitEnable(boolean enable) {
        preferences.edit().putBoolean("long_sit",enable).commit();
    }

    public boolean getLongSitEnable() {
        return  preferences.getBoolean("long_sit",false);
    }
    /**
     * Byte settings are widened to int for storage and cast back on reading, so any byte
     * round-trips exactly. For example, 30 is stored as int 30 and read back as byte 30, and -1
     * comes back as -1.
     */
    public void editLongSitTime(byte duration) {
        preferences.edit().putInt("long_sit_time",duration).commit();
    }
    public byte getLongSitTime() {
        // Falls back to 30 when unset, as the step threshold below does. Repeat, start and end
        // fall back to 0.
        return (byte) preferences.getInt("long_sit_time", 30);
    }
    public void editLongSitReapte(byte repeate) {
        preferences.edit().putInt("long_sit_repeate",repeate).commit();
    }
    public byte getLongSitReapte() {
        return (byte) preferences.getInt("long_sit_repeate", 0);
    }
    public void editLongSitSteps(byte steps) {
        preferences.edit().putInt("long_sit_steps",steps).commit();
    }
    public byte getLongSitSteps() {
        return (byte) preferences.getInt("long_sit_steps", 30);
    }
    public void editLongSitStart(byte time) {
        preferences.edit().putInt("long_sit_start",time).commit();
    }
    public byte getLongSitStart() {
        return (byte) preferences.getInt("long_sit_start", 0);
    }
    public void editLongSitEnd(byte time) {
        preferences.edit().putInt("long_sit_end",time).commit();
    }
    public byte getLongSitEnd() {
        return (byte) preferences.getInt("long_sit_end", 0);
    }
    public void editLongSitWeekDays(String weekDays) {
        preferences.edit().putString("long_sit_weekDays",weekDays).commit();
    }
    public String getLongSitWeekDays() {
        // Stored as a plain string whose format is set by the callers; empty when unset.
        return preferences.getString("long_sit_weekDays","");
    }

    public void editOffSet(int offset) {
        preferences.edit().putInt("offset", offset).commit();
    }

    public int getOffset() {
        return preferences.getInt("offset",0);
    }
    public void editClientID(String clientId) {
        preferences.edit().putString("client_id", clientId).commit();
    }

    public String getClientID() {
        return preferences.getString("client_id","");
    }

    /***通知开关*/
    public void editLost_notice(boolean isNotice) {
        // Of the notice flags below, only call_notic defaults to true; the others default to
        // false.
        preferences.edit().putBoolean("lost_notice",isNotice).commit();
    }
    public boolean getLost_notice() {
        return  preferences.getBoolean("lost_notice", false);
    }

    public void editMsgNotic(boolean isNotic) {
        preferences.edit().putBoolean("msg_notic", isNotic).commit();
    }

    public boolean getMsgNotic() {
        // NotificationService reads "msg_notic" by its literal key to decide whether SMS
        // notifications are forwarded. Renaming the key here would silently turn that path off.
        return preferences.getBoolean("msg_notic", false);
    }

    public void editCallNotic(boolean isNotic) {
        preferences.edit().putBoolean("call_notic", isNotic).commit();
    }

    public boolean getCallNotic() {
        return preferences.getBoolean("call_notic", true);
    }

    /*是否第一次登陆*/
    public void editFirstLogin(boolean hasLogin) {
        // Writes the same "hasLogin" key as editHasLogin, so both editors feed getHasLogin.
        preferences.edit().putBoolean("hasLogin", hasLogin).commit();
    }
    /*更新电量*/
    public void editBatteryLevel(int level) {
        preferences.edit().putInt("battery", level).commit();
    }
    /*获取电量*/
    public int getBatteryLevel() {
        // When no level has been stored, the fallback is whatever CmdKeyValue.BLE.battery_level
        // holds at the moment of the call, not a fixed number.
        return preferences.getInt("battery", CmdKeyValue.BLE.battery_level);
    }

    public void editLanguage(boolean isZH) {
        preferences.edit().putBoolean("isZh", isZH).commit();
    }

    public boolean getLanguage() {
        // Defaults to true whatever the result of the country check in onCreate.
        return preferences.getBoolean("isZh", true);
    }

    public void editHeaderIcon_url(String url) {
        preferences.edit().putString("header_url", url).commit();
    }

    public String getHeaderIcon_url() {
        return preferences.getString("header_url", "");
    }

    public void editHasLogin(boolean loginHas) {
        preferences.edit().putBoolean("hasLogin", loginHas).commit();
    }

    public boolean getHasLogin() {
        return preferences.getBoolean("hasLogin", false);
    }

    public void editAngle(float setting_corner) {
        preferences.edit().putFloat("angle", setting_corner).commit();
    }

    public float getAngel() {
        // The getter's name differs from its editor's, but both use the "angle" key. An unset
        // value returns the fixed float fallback.
        return preferences.getFloat("angle", 1.560181F);
    }

    public void editProgress(int progress) {
        preferences.edit().putInt("progress", progress).commit();
    }

    public int getProgress() {
        return preferences.getInt("progress", 0);
    }

    public void editAlias_ID(long id) {
        preferences.edit().putLong("alias_id", id).commit();
    }

    public long getAliasID() {
        return preferences.getLong("alias_id", 0);
    }

    public void editSyncDay(int day) {
        preferences.edit().putInt("sync_day", day).commit();
    }

    public int getSyncDay() {
        // Falls back to a fixed non-zero integer when unset, unlike the other counters here, which
        // fall back to 0.
        return preferences.getInt("sync_day", 20150101);
    }

    public void editSelectCountryNum(String countryNum) {
        preferences.edit().putString("select_country_num", countryNum).commit();
    }

    public String getSelectCountryNum() {
        return preferences.getString("select_country_num", "");
    }

    public void editChoseSma(boolean sma) {
        preferences.edit().putBoolean("chose_sma", sma).commit();
    }

    public boolean getChoseSma() {
        return preferences.getBoolean("chose_sma", false);
    }

    public void editChoseXiaoQ(boolean xiaoq) {
        preferences.edit().putBoolean("chose_xiaoq", xiaoq).commit();
    }

    public boolean getChoseXiaoQ() {
        // On a fresh install chose_xiaoq reads true while chose_sma reads false, so the two choice
        // flags start out different.
        return preferences.getBoolean("chose_xiaoq", true);
    }

    public void editLocationModel(int model) {
        preferences.edit().putInt("location_model", model).commit();
    }

    public int getLocationModel() {
        return preferences.getInt("location_model", 0);
    }

    public void editQota(boolean ota) {
        preferences.edit().putBoolean("xiaoq_ota", ota).commit();
    }

    public boolean getQota() {
        return preferences.getBoolean("xiaoq_ota", false);
    }

    public void editCurRateTime(int time) {
        preferences.edit().putInt("rate_time", time).commit();
    }

    public int getCurRateTime() {
        return preferences.getInt("rate_time", 0);
    }

    public void editCurRateID(long id) {
        preferences.edit().putLong("rate_id", id).commit();
    }

    public long getCurRateID() {
        return preferences.getLong("rate_id", 0);
    }

    public int getBackLigth() {
        return preferences.getInt("backligth_select", 1);
    }

    public void editBackLigth(int selection) {
        preferences.edit().putInt("backligth_select", selection).commit();
    }

    public String getLatestHeartValue() {
        // Unlike the other string getters, this one returns null rather than "" when the key is
        // absent, so callers must handle null.
        return preferences.getString("latest_heart_value",null);
    }

    public void editLatestHeartValue(String heratValue) {
        preferences.edit().putString("latest_heart_value", heratValue).commit();
    }

    public void editDisturb(boolean disturb) {
        preferences.edit().putBoolean("disturb", disturb).commit();
    }

    public boolean getDisturb() {
        return preferences.getBoolean("disturb",false);
    }

    public void editStartSign(boolean isStart) {
        preferences.edit().putBoolean("starSign", isStart).commit();
    }

    public boolean getStartSign() {
        return preferences.getBoolean("starSign",false);
    }

    public void editShakeTime(int shakes_select) {
        preferences.edit().putInt("shakes_select", shakes_select).commit();
    }

    /**
     * Falls back to 2 when unset.
     */
    public int getShakeTime() {
        return preferences.getInt("shakes_select", 2);
    }

    public void editCrashLogUrl(String logUrl) {
        preferences.edit().putString("log_url", logUrl).commit();
    }

    public String getCrashLogUrl() {
        return preferences.getString("log_url", "");
    }

    public void editHasUploadMAC2WX(boolean hasupload) {
        preferences.edit().putBoolean("hasupload", hasupload).commit();
    }

    public boolean hasUploadMAC2WX() {
        return preferences.getBoolean("hasupload", false);
    }

    public void editRateDetectionStart(byte start) {
        preferences.edit().putInt("detection_start", start).commit();
    }

    public byte getRateDetectionStart() {
        return (byte)preferences.getInt("detection_start", 0);
    }

    public void editRateDetectionEnd(byte end) {
        preferences.edit().putInt("detection_end", end).commit();
    }

    public byte getRateDetectionEnd() {
        return (byte)preferences.getInt("detection_end", 0);
    }

    public void editRatePeriodTime(int time) {
        preferences.edit().putInt("detection_time", time).commit();
    }

    /**
     * The period falls back to 2 and the open flag to 1, while detection start and end fall back
     * to 0.
     */
    public int getRatePeriodTime() {
        return preferences.getInt("detection_time", 2);
    }

    public void editRateOpen(byte open) {
        preferences.edit().putInt("detection_open", open).commit();
    }

    public byte getRateOpen() {
        return (byte) preferences.getInt("detection_open", 1);
    }

    public void editLightHandSet(boolean lightHand) {
        preferences.edit().putBoolean("light_hand", lightHand).commit();
    }

    public boolean getLightHandSet() {
        return preferences.getBoolean("light_hand",true);
    }

    public void editVerticalScreenSet(int status) {
        preferences.edit().putInt("screen", status).commit();
    }

    public int getVerticalScreenSet() {
        return preferences.getInt("screen",1);
    }

    public void editLanguageSet(int set) {
        preferences.edit().putInt("language", set).commit();
    }

    public int getLanguageSet() {
        return preferences.getInt("language",0);
    }
    public void editDisturbWeekDays(String weeks){
        preferences.edit().putString("disturbweekDays",weeks).commit();
    }
    public String getDisturbWeekDays(){
        return preferences.getString("disturbweekDays","");
    }
    public String getNodisturb(int arg){
        // Each no-disturb slot has its own key, made by appending arg; for example, arg 2 reads
        // "nodisturb2". An unset slot returns the literal "0,00,23". editNodisturb builds the key
        // the same way, so the same index must be used for reading and writing.
        return preferences.getString("nodisturb"+arg, "0,00,23");
    }

    public void editNodisturb(int arg, String setting){
        preferences.edit().putString("nodisturb" + arg,setting).commit();
    }
    /**
     * 清除所有设置
     */
    public void clearAllSetting() {
        // Clears the whole "sma" file: the per-package forwarding flags and msg_notic read by
        // NotificationService, the account fields and the bonded device. Afterwards every getter
        // above returns its fallback.
        preferences.edit().clear().commit();
    }
    private void umengInit() {
        // The cloud service is initialised first; its notification manager is then fetched and
        // initialised, and the message handler is attached to that manager.
        AC.init(this,"YOUR_MAJOR_DOMAIN",375L);
        ACNotificationMgr notificationMgr = AC.notificationMgr();
        notificationMgr.init();
        notificationMgr.setMessageHandler(new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                L.i("dealWithCustomMessage = ");
                // The callback is re-posted to the main looper, so the tracking call always runs
                // on the main thread, whichever thread delivered the message. It uses the
                // application context, not the context argument.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = false;
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg, isClickOrDismissed);
                    }
                });

            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only logs the message URL and then returns the library's default notification,
                // so no custom layout is applied.
                L.i(msg.url);
                return super.getNotification(context, msg);
            }
        });

    }
}
