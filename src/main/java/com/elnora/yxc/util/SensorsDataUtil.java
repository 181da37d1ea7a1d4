package com.elnora.yxc.util;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * The app's analytics events, through the SensorsData SDK (which records nothing until
 * MyApplication.delayInit has started it).
 */
public class SensorsDataUtil {

    public static void trackInstallEvent() {
        SensorsDataAPI.sharedInstance().trackInstallation("AppInstall");
    }

    public static void trackLoginAccountInputEvent() {
        SensorsDataAPI.sharedInstance().track("LoginAccountInput");
    }

    public static void trackLoginPasswordInputEvent() {
        SensorsDataAPI.sharedInstance().track("LoginPasswordInput");
    }
}
