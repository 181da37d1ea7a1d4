package com.soldevel.common.util;

import android.text.TextUtils;

import com.soldevel.common.R;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.exception.ApiException;

/**
 * Shows the user what went wrong with a request: an ApiException's own message, else the network
 * error.
 */
public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    public static void handleError(Throwable throwable) {
        CommonLogger.e(TAG, "handleError: " + throwable);
        if (throwable instanceof ApiException && !TextUtils.isEmpty(throwable.getMessage())) {
            ToastUtil.toast(throwable.getMessage());
        } else {
            ToastUtil.toast(R.string.common_error_network);
        }
    }
}
