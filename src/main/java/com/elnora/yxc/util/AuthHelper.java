package com.elnora.yxc.util;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

/**
 * The user's sign-in, as stored under "loginResult".
 */
public class AuthHelper {

    /**
     * @return the stored login result, or null when there is none
     */
    public static LoginResult getLoginResult() {
        return JacksonEngine.fromJson(MMKVHelper.getString("loginResult", null), LoginResult.class);
    }
}
