package com.elnora.yxc.util;

import android.app.Activity;

import com.soldevel.logger.log.CommonLogger;

/**
 * Stand-in: the app update service is not here. A check finds no new version.
 */
public class UpgradeUtil {
    private static final String TAG = "UpgradeUtil";

    /**
     * @param activity   the screen that would show the update, or null for none
     * @param manual     whether the user asked for the check
     * @param onFinished run when the check is done, or null
     */
    public void checkUpgrade(Activity activity, boolean manual, Runnable onFinished) {
        CommonLogger.i(TAG, "checkUpgrade: no update service here, no new version");
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
