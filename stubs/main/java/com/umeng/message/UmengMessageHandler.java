/* Stand-in for the Umeng push SDK's UmengMessageHandler: app hooks for custom messages and notification style. */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * null: the default notification style.
     */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
