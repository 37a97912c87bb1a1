/* Stand-in for the cloud SDK's account manager interface (AC.accountMgr()). */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

public interface ACAccountMgr {
    void sendVerifyCode(String account, int template, VoidCallback callback);

    void checkExist(String account, PayloadCallback<Boolean> callback);

    void register(String email, String phone, String password, String name, String verifyCode, PayloadCallback<ACUserInfo> callback);

    void login(String account, String password, PayloadCallback<ACUserInfo> callback);

    void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, PayloadCallback<ACUserInfo> callback);

    void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback);

    void getUserProfile(PayloadCallback<ACObject> callback);

    void setUserProfile(ACObject profile, VoidCallback callback);

    void changeNickName(String nickName, VoidCallback callback);

    void changePassword(String oldPassword, String newPassword, VoidCallback callback);

    boolean isLogin();
}
