/* Stand-in for the cloud SDK's push notification manager interface (AC.notificationMgr()). */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;
import com.umeng.message.UmengMessageHandler;

public interface ACNotificationMgr {
    void init();

    void setMessageHandler(UmengMessageHandler handler);

    void addAlias(long userId, VoidCallback callback);

    void removeAlias(long userId, VoidCallback callback);
}
