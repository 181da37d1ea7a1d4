/*
 * Static shortcuts to Android logging under one SDK tag: e logs at error level, logcat at debug
 * level.
 */
package com.allavio.esc.log;

import com.allavio.esc.constant.Constants;

/**
 * SDK日志输出，标签为 Constants.TAG
 */
public class Log {

    public static void e(String msg) {
        android.util.Log.e(Constants.TAG, msg);
    }

    public static void logcat(String msg) {
        android.util.Log.d(Constants.TAG, msg);
    }
}
