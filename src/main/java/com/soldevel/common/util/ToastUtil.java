package com.soldevel.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from anywhere in the app.
 */
public class ToastUtil {
    private static Context sContext;

    /**
     * Called once by the application before the first toast.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void toast(String text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(sContext.getString(resId));
    }
}
