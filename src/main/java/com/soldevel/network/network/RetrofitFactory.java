package com.soldevel.network.network;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the app's requests.
 */
public class RetrofitFactory {
    private static OkHttpClient sHttpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient();
        }
        return sHttpClient;
    }
}
