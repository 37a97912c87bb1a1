/* Stand-in for the cloud SDK's LogUtil: debug log through android.util.Log. */
package com.bradalin.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
