/* Stand-in for the cloud SDK's notification manager: push aliases route LocalCloud pushes to this device. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACNotificationMgr;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;

public class ACNotificationManager implements ACNotificationMgr {

    @Override
    public void init() {
        PushAgent.getInstance(AC.context).enable();
    }

    @Override
    public void setMessageHandler(UmengMessageHandler handler) {
        PushAgent.getInstance(AC.context).setMessageHandler(handler);
    }

    @Override
    public void addAlias(long userId, VoidCallback callback) {
        try {
            LocalCloud.addAlias(userId);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void removeAlias(long userId, VoidCallback callback) {
        try {
            LocalCloud.removeAlias(userId);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }
}
