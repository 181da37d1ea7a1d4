package com.soldevel.network.exception;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.common.R;
import com.soldevel.network.entity.ApiResult;

import retrofit2.Response;

/**
 * A failed request, with the message to show. The callers number their requests (type), and the
 * number goes into the message.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public static ApiException analyzeResponse(Context context, Response<?> response, int type) {
        return analyzeResponse(context, response, type, false);
    }

    /**
     * @param serverMessage true: the server's own message is shown when it sends one
     * @return the failure, or null when the HTTP status and the result's code say success; a
     * missing body is left to the caller
     */
    public static ApiException analyzeResponse(Context context, Response<?> response, int type, boolean serverMessage) {
        int code = response.code();
        String message = null;
        if (response.isSuccessful()) {
            if (!(response.body() instanceof ApiResult)) {
                return null;
            }
            ApiResult<?> result = (ApiResult<?>) response.body();
            if (result.code == ApiResult.SUCCESS) {
                return null;
            }
            code = result.code;
            message = result.message;
        }
        if (!serverMessage || TextUtils.isEmpty(message)) {
            message = context.getString(R.string.common_error_request, type, code);
        }
        return new ApiException(message);
    }

    public static void throwNullException(Context context, int type, Object data) throws ApiException {
        if (data == null) {
            throw new ApiException(context.getString(R.string.common_error_empty, type));
        }
    }

    /**
     * The request could not be made: shown as the network error.
     */
    public static void throwException() throws ApiException {
        throw new ApiException(null);
    }
}
