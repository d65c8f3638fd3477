/* Stand-in for the common library's logger (outside code): logs through android.util.Log. */
package com.base.commonlib.logger;

import android.util.Log;

public class Logger {
    public static void e(Throwable throwable, String message) {
        Log.e("Logger", message, throwable);
    }
}
