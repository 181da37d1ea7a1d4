package com.elnora.yxc.web.interaction;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

/**
 * The app's bridge to its web pages, on WebActivity's WebView as the JavaScript object NAME.
 */
public class HybridPlugin {
    public static final String NAME = "HybridPlugin";
    /**
     * Set when the account list page has handed back the chosen account; LoginActivity.onResume
     * then finishes the sign-in.
     */
    public static boolean isFromAccountAssistant;

    private final Activity mActivity;

    public HybridPlugin(Activity activity) {
        mActivity = activity;
    }

    /**
     * The account list page hands back the chosen account's login result (JSON): it is stored as
     * the signed-in user, and the page closes, back to the sign-in screen.
     */
    @JavascriptInterface
    public void selectAccount(String loginResultJson) {
        LoginResult loginResult = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
        if (loginResult == null) {
            return;
        }
        loginResult.setLogin(true);
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
        isFromAccountAssistant = true;
        mActivity.finish();
    }
}
