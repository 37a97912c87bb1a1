/* Stand-in for the Umeng push SDK's PushAgent: a plain stand-in; no push arrives through it. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * No registration happens here, whereas Umeng's enable starts push registration.
     */
    public void enable() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }
}
