package com.soldevel.logger.log;

import android.util.Log;

/**
 * The app's log, written to Android's log under the caller's tag.
 */
public class CommonLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
