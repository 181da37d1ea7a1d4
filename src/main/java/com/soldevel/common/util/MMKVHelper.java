package com.soldevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store. MMKV's native libraries cannot load here, so the values are kept in
 * SharedPreferences: the app's values in one file, the report data in another.
 */
public class MMKVHelper {
    private static SharedPreferences sValues;
    private static SharedPreferences sReportData;

    /**
     * Called once by the application before any value is read.
     */
    public static void init(Context context) {
        sValues = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
        sReportData = context.getSharedPreferences("mmkv_report", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return sValues.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        sValues.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sValues.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        sValues.edit().putBoolean(key, value).apply();
    }

    public static void clearReportData() {
        sReportData.edit().clear().apply();
    }
}
