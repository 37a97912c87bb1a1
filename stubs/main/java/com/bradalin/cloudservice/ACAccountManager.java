/* Stand-in for the cloud SDK's account manager: accounts, codes and profiles kept by LocalCloud. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;

public class ACAccountManager implements ACAccountMgr {

    @Override
    public void sendVerifyCode(String account, int template, VoidCallback callback) {
        try {
            // Nothing is delivered: LocalCloud only logs the code, whereas the cloud sends it to
            // the phone or mailbox.
            LocalCloud.sendVerifyCode(account, template);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void checkExist(String account, PayloadCallback<Boolean> callback) {
        LocalCloud.reply(callback, LocalCloud.checkExist(account));
    }

    @Override
    public void register(String email, String phone, String password, String name, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        try {
            LocalCloud.reply(callback, LocalCloud.register(email, phone, password, name, verifyCode));
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void login(String account, String password, PayloadCallback<ACUserInfo> callback) {
        try {
            LocalCloud.reply(callback, LocalCloud.login(account, password));
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, PayloadCallback<ACUserInfo> callback) {
        try {
            // platform is not passed on, so LocalCloud tells third-party accounts apart by open id
            // alone; the cloud SDK sends the platform along with the open id.
            LocalCloud.reply(callback, LocalCloud.loginWithOpenId(openId, accessToken));
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        try {
            LocalCloud.reply(callback, LocalCloud.resetPassword(account, password, verifyCode));
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void getUserProfile(PayloadCallback<ACObject> callback) {
        try {
            LocalCloud.reply(callback, LocalCloud.getUserProfile());
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void setUserProfile(ACObject profile, VoidCallback callback) {
        try {
            LocalCloud.setUserProfile(profile);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void changeNickName(String nickName, VoidCallback callback) {
        try {
            LocalCloud.changeNickName(nickName);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, VoidCallback callback) {
        try {
            LocalCloud.changePassword(oldPassword, newPassword);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public boolean isLogin() {
        return LocalCloud.isLogin();
    }
}
