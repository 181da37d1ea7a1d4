package com.elnora.yxc;

import android.app.Application;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;

public class MyApplication extends Application {
    private static final String SA_SERVER_URL = "https://sensors.cloud.example/sa?project=yxc";
    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        MMKVHelper.init(this);
        ToastUtil.init(this);
        // after the first run's consent, what waits for it starts with the app
        if (MMKVHelper.getBoolean(WelcomeActivity.IS_READ_PRIVACY, false)) {
            delayInit();
        }
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Starts what waits for the user's consent to the privacy policy: the analytics SDK.
     */
    public void delayInit() {
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(SA_SERVER_URL));
    }
}
