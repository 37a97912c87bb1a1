/*
 * Holds the fixed names that route cloud calls: the sub-domain, service name and service version
 * that SendMsgManager passes with every service message, and the message names that select an
 * operation on that service, such as the sync names DownloadDataManager sets on its requests. A
 * few fields are not final (USER_UUID, token, header_dir, template), so any code may overwrite
 * them at run time and every later reader sees the new value.
 */
package com.belmetro.ablecloud;

/**
 * 项目配置信息
 */
public class Config {


    public static final String MAJORDOAMIN = "sampledomain";
    public static final long MAJORDOMAINID = 0L;
    /**
     * Passed as the first argument of each AC.sendToService call in SendMsgManager.
     */
    public static final String SUBMAJORDOMAIN = "watch";

    /**
     * Mutable shared value starting at 0; nothing here sets it, so readers get 0 until other code
     * assigns it.
     */
    public static long USER_UUID = 0;

    // Token
    public static String token = null;

    // 服务名称
    public static final String serviceName = "mywatch";
    // 服务版本
    public static final int serviceVersion = 1;

    // 发现了新的用户
    public static final String AddNewUser = "register";

    // Mac Address;
    public static final String AddAddresToWx = "addAddresToWx";

    // 询问新朋友
    public static final String AskNewFriend = "askFriend";

    // 响应询问
    public static final String RespAddAsk = "responseAsk";

    // 更新个人信息
    public static final String UpdateUser = "updateUser";
    // 查询MAC地址是否在我的微信中存在
    public static final String IsAddressInWX = "isAddressInWx";

    // 系统管理平台登陆
    public static final String UserLogin = "login";

    // 获取微信名字和头像地址
    public static final String FriendInfo = "scanFriendInfo";

    // WX Service 分发消息
    public static final String DispatcherMsg = "dispatcherMsg";

    // WX Service 取消绑定关系
    public static final String UnBondMsg = "unBondFriends";

    // 获取头像存放地方
    public static String header_dir = "/sma/watch/header";

    // 自定义微信头像模版
    public static int template = 1;

    public static final String sync_sma_data = "sync_sma_data";

    /**
     * Message names used by DownloadDataManager, one per kind of record it downloads.
     */
    public static final String syncSport = "sync_sport";
    public static final String syncSleep = "sync_sleep";
    public static final String syncSma = "sync_sma";
    public static final String syncClock = "sync_clock";
    public static final String syncRate = "sync_rate";
    public static final String sync_all = "sync_all";

    public static final String getFriendInfo = "getFriendInfo";

    // 跟配对设备同步mac地址
    public static final String setMacAddress = "setMacAddress";

    public static final String getMacAddress = "getMacAddress";

    public static final String getMacAddress2 = "getMacAddress2";
}
