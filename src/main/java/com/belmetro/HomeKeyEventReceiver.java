/*
 * Treats a system-dialogs-closed broadcast with reason "homekey" as a Home press and calls the
 * listener's gotoActivity(true). When that listener is MainActivity, it first broadcasts AskAction
 * with action_key 22. The long-press reason is recognised but ignored.
 */
package com.belmetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Description:广播监听系统主页的点击事件
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_LONG = "recentapps";
    private HomeKeyListener homeListener;

    public HomeKeyEventReceiver(HomeKeyListener listener) {
        homeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                // Compares the exact class name, so only MainActivity itself, not a subclass,
                // triggers the extra broadcast.
                if (homeListener.getClass().getName().equals("com.belmetro.activity.MainActivity")) {
                    Intent askIntent = new Intent("AskAction");
                    askIntent.putExtra("action_key", 22);
                    context.sendBroadcast(askIntent);
                }
                homeListener.gotoActivity(true);
            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                //表示长按home键,

            }

        }
    }
}
