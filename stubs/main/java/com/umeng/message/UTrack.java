/* Stand-in for the Umeng push SDK's UTrack: records what the user did with a message (here in the log). */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg, boolean dismissed) {
        // This only logs, whereas Umeng's UTrack reports the click to its servers.
        Log.i("UTrack", (dismissed ? "dismissed " : "clicked ") + msg.url);
    }
}
