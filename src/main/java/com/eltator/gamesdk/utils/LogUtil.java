/*
 * Logs under the tag gamesdk: d prints only while debug is set, and both e methods always print.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "gamesdk";
    /**
     * Starts as true, so d prints everything until init reads the package's debuggable flag.
     */
    private static boolean debug = true;

    /**
     * 只有可调试的包才打印debug日志
     */
    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
