/*
 * Declares the trial sign-in call: a POST of the given body to experience/login under ApiFactory's
 * base URL, answered with ApiResult<LoginResult>.
 */
package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The accounts service: trial sign-in.
 */
public interface AccountsService {

    @POST("experience/login")
    Call<ApiResult<LoginResult>> experienceLogin(@Body RequestBody body);
}
