package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user service: sign-in and what the app loads after it. The token is the sign-in's JWT.
 */
public interface UserService {

    @POST("authservice/login")
    Call<ApiResult<LoginResult>> login(@Body RequestBody body);

    /**
     * Sign-in with the image captcha: the key its cookie gave goes with the request.
     */
    @POST("authservice/login")
    Call<ApiResult<LoginResult>> login2(@Body RequestBody body, @Header("authService_img_verifyCode_key") String imgVerifyCodeKey);

    /**
     * @return the user's login state: 3 or more asks for the image captcha
     */
    @GET("authservice/login-state")
    Call<ApiResult<Integer>> requestImgVerifyCode(@Query("userName") String userName);

    @GET("authservice/sms-verifyCodes")
    Call<ApiResult<Object>> getPhoneVerifyCode(@Query("phone") String phone);

    @GET("organization/employees/overview")
    Call<ApiResult<OrganizationResult>> getEmployeesOrganization(@Header("Authorization") String token);

    @GET("organization/admin-info")
    Call<ApiResult> getAdminInfo(@Header("Authorization") String token);

    @GET("settings")
    Call<ApiResult<SettingResult>> getSettings(@Header("Authorization") String token);

    @GET("permissions")
    Call<ApiResult<List<Integer>>> getPermissions(@Header("Authorization") String token, @Query("roleIds") List<Long> roleIds);
}
