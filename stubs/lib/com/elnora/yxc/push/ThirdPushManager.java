package com.elnora.yxc.push;

import android.content.Context;

import com.soldevel.logger.log.CommonLogger;

/**
 * Stand-in: the push services (the phone makers' push SDKs) are not here. Registering and
 * unbinding only log; no push message ever arrives.
 */
public class ThirdPushManager {
    private static final String TAG = "ThirdPushManager";

    public static void registerPush(Context context) {
        CommonLogger.i(TAG, "registerPush: no push service here");
    }

    public static void disablePush(Context context) {
        CommonLogger.i(TAG, "disablePush: no push service here");
    }
}
