package com.belmetro.ble;

import com.belmetro.adapter.TimeField;
import com.belmetro.entity.RateSetEntity;

import java.util.List;

/**
 * Commands the app sends to the watch. Most methods take a byte array the caller has already laid
 * out. Nothing here fixes that layout, so caller and implementation must agree on it. Parameters
 * typed byte, such as those of systemTimer and longsit, only hold -128 to 127, so a four-digit
 * year does not fit in one.
 */
public interface SwatchManager {
    /**
     * 同步运动数据到手表
     * @param steps 运动计步
     * @param dis   运动距离
     * @param cal   运动卡路里
     */
    public void sync_sports2watch(int steps, double dis, int cal);

    /**
     * 计步目标设置
     *
     * @param StepSetNum
     */
    public void stepAim(int StepSetNum);
    /**
     * 长时间静坐提醒的时间段设置
     * @param beginTime      提醒时间起始时间
     * @param beginTime_min  提醒时间起始分钟
     * @param endTime        提醒时间结束时间
     * @param endTime_min    提醒时间结束分钟
     * @param timeInt        提醒时间间隔
     * @param dataNumType    提醒内容通过数字代码标示
     * @param repeat         星期 重复	1 bit　表示星期
     */
    public void longsit(int[] beginTime, byte beginTime_min, byte endTime, byte endTime_min, int timeInt, byte dataNumType, byte repeat);

    /**
     * 端设置手环呼吸灯参数
     *
     * @param lightHandSet 呼吸灯参数
     */
    public void lightHandSet(byte[] lightHandSet);

    /**
     * 手机消息推送设置
     *
     * @param msgNotic
     */
    public void msgNotic(byte[] msgNotic);

    /**
     * 通话设置
     */
    public void callOffHook(byte[] callNotic);

    /**
     * 设置外环开关， 是否打开摄像头
     */
    public void openCamera(byte[] openCamera);

    /**
     * 设置外环开关， 是否关闭摄像头
     */
    public void closeCamera(byte[] closeCamera);

    /**
     * loveCall and loveCallBack take no arguments, so any payload they send is built inside the
     * implementation.
     */
    public void loveCall();

    public void loveCallBack();

    /**
     * 设置停机状态
     */
    public void callIdle(byte[] callIdle);

    /**
     * 设置通话来电
     * (incomingNumber)
     */
    public void callcoming(byte[] incomingNumber);

    /**
     * number 、 duration 和 callTime
     */
    public void getCall(byte call_time[]);

    /**
     * 系统定时器设置
     * @param year   年
     * @param month  月
     * @param day    日
     * @param hour   时
     * @param minute 分
     * @param second 秒
     */
    public void systemTimer(byte year, byte month, byte day, byte hour, byte minute, byte second);


    /**
     * 系统同步 上传在手环端计时和实时记录
     *
     * @param sync_data
     */
    public void sync(byte[] sync_data);

    /**
     * 开启运动检测
     *
     * @param sport_data
     */
    public void sport(byte[] sport_data);


    /**
     * 开启运动检测（手环）
     * @param sport_data
     */
    public void sport_shouhuan(byte[] sport_data);

    /**
     * 开启睡眠检测
     *
     * @param sleep_data
     */
    public void sleep(byte[] sleep_data);


    /**
     * 开启睡眠检测（手环）
     * @param sleep_data
     */
    public void sleep_shouhuan(byte[] sleep_data);

    /**
     * 开启睡眠唤醒
     *
     * @param awake_data
     */
    public void setSleep(byte[] awake_data);

    /**
     * 请求手环电量
     */
    public void batteryLevel(byte[] level_data);

    /**
     * 请求终端版本
     * @param fw_data
     */
    public void getFirmWareVersion(byte[] fw_data);

    /**
     * 挂断电话
     * @param close_data
     */
    public void endCall(byte[] close_data);

    /***
     * 请求系统时间
     */
    public void getSystemTime(byte[] system_time);

    /**
     * 绑定命令
     * @param device_num
     */
    public void bond(byte[] device_num);

    /**
     * 解除绑定
     * @param data
     */
    public void unBond(byte[] data);


    /**
     * 设置用户信息
     * @param sex    性别
     * @param age    年龄
     * @param high   身高
     * @param weight 体重
     */
    public void userInfo(int sex,int age,float high,float weight);

    /**
     * 请求绑定开始命令
     */
    public void login(byte[] login_data);

    /**
     * 防丢提醒设置
     */
    public void lostSetting(boolean isOpen);
    
    /**
     * 触摸(点击手环)
     */
    public void showLove();

    /**
     * Like showLove, this takes no arguments; its payload is built by the implementation.
     */
    public void showLoveBack();

    /**
     * 开启电话监控功能
     * @param isChecked
     */
    public void enableCall(boolean isChecked);

    /**
     * 开启短信监控功能
     */
    public void enableSms(boolean isChecked);

    /**
     * 闹钟设置
     * @param clockInfos
     */
    public void clockSetting(List<TimeField> clockInfos);

    /**
     * 获取闹钟列表
     */
    public void clockList();

    /**
     * 发送短信
     * @param message
     */
    public void sendMessage(byte[] message);

    /**
     * 设置语言
     * @param language
     */
    public void languageSet(byte[] language);

    /**
     * OTAMode
     * @param data
     */
    public void OTAMode(byte[] data);

    /**
     * SystemUpdate
     */
    public void systemUpdate();

    /**
     * 设置手环是否反转
     * @param data
     */
    public void verticalScreenSet(byte[] data);

    /**
     * 获取心跳率
     * @param data
     */
    public void getRate(byte[] data);

    /**
     * DND设置 (手机用来设置手环请勿打扰)
     * @param data
     */
    public void setDisturb(byte[] data);

    /**
     * 获取心跳率（手环）
     * @param getData
     */
    public void getRate_shouhuan(byte[] getData);

    /**
     * 勿扰模式（手环）
     * @param setDisturb
     */
    public void setNodisturb_shouhuan(byte[] setDisturb);

    /**
     * Takes an entity rather than raw bytes, so turning RateSetEntity into what the watch reads is
     * the implementation's job.
     */
    public void rateSet(RateSetEntity rateSetInfo);

    /**
     * 睡眠检测设置
     * @param settings
     */
    public void setSleepDetection(byte[] settings);

    /**
     * Raw bytes like the other setters; the caller decides the unit and encoding of the backlight
     * time.
     */
    public void setBacklightTime(byte[] data);
    
    /**
     * 抬手自动亮屏,翻转显示控制
     * @param data
     */
    public void setShoct(byte[] data);
}
