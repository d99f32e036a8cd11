/*
 * Retrofit POST endpoints for the login and registration flow, each taking a caller-built request
 * body.
 */
package com.yl.net.api;

import com.yl.net.model.loginRegisterModel.IdentifyCodeResponse;
import com.yl.net.model.loginRegisterModel.LoginResponse;
import com.yl.net.model.loginRegisterModel.RegisterResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginRegisterApi {

    /**
     * Sends an identify code through the code-management path.
     */
    @POST("dfcodemanage/insertCode")
    Call<IdentifyCodeResponse> sendIdentifyCode(@Body RequestBody requestBody);

    /**
     * Registers a user from the request body.
     */
    @POST("dfusermanage/register")
    Call<RegisterResponse> register(@Body RequestBody requestBody);

    /**
     * Logs a user in.
     */
    @POST("dfusermanage/user_login")
    Call<LoginResponse> login(@Body RequestBody requestBody);
}
