/*
 * Forwards app lifecycle, login, logout and registration events to the AppLog SDK, and does so
 * only when ChannelUtil.isDouYinChannel() is true, because every public method returns early
 * otherwise. initAppLogSDK configures and starts AppLog with the app id, the channel id and a
 * common productCode header. The remaining methods report to that AppLog instance.
 */
package com.elnora.yxc.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;

public class DouYinAppLogUtil {

    /**
     * App id handed to InitConfig together with ChannelUtil.CHANNEL_ID.
     */
    private static final String DOU_YIN_APP_ID = "YOUR_APP_ID";
    /**
     * Type string sent with every login and registration event through GameReportHelper.
     */
    private static final String LOGIN_REGISTER_TYPE = "official";

    private static final String LOG_TAG = "DouYinAppLog";

    /**
     * 初始化SDK
     */
    public static void initAppLogSDK(Context context) {
        // Non-matching channels skip initialization entirely, so AppLog is never configured in
        // those builds.
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        InitConfig config = new InitConfig(DOU_YIN_APP_ID, ChannelUtil.CHANNEL_ID);

        // 设置联网策略
        config.setUriConfig(0);
        config.setAutoStart(true);
        config.setAbEnable(false);
        config.setEnablePlay(true);

        AppLog.init(context, config);

        // 上传通用事件参数
        HashMap<String, Object> headerMap = new HashMap<>();
        // Header entry added to AppLog's common header, so reported events carry productCode
        // "yxc".
        headerMap.put("productCode", "yxc");
        AppLog.setHeaderInfo(headerMap);
    }

    private static void logError(String msg, Throwable e) {
        Log.d(LOG_TAG, msg, e);
    }

    /**
     * 上报页面恢复事件
     */
    public static void onResume(Context context) {
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        AppLog.onResume(context);
    }

    /**
     * 手动打点离开APP事件
     */
    public static void onPause(Context context) {
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        AppLog.onPause(context);
    }

    /**
     * 设置用户登录状态
     *
     * @param isSuccess 是否登录成功
     */
    public static void onEventLogin(boolean isSuccess, String yxcUserId) {
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        // Only a successful login sets the unique ID. A failed login is still reported below, but
        // any earlier ID stays in place.
        if (isSuccess) {
            AppLog.setUserUniqueID(yxcUserId);
        }
        GameReportHelper.onEventLogin(LOGIN_REGISTER_TYPE, isSuccess);
    }

    /**
     * 退出登录事件
     */
    public static void onEventLogout() {
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        // Passing null clears the user unique ID that a successful onEventLogin set.
        AppLog.setUserUniqueID(null);
    }

    /**
     * 手动打点注册事件
     *
     * @param isSuccess 是否注册成功
     */
    public static void onEventRegister(boolean isSuccess) {
        if (!ChannelUtil.isDouYinChannel()) {
            return;
        }

        GameReportHelper.onEventRegister(LOGIN_REGISTER_TYPE, isSuccess);
    }
}
