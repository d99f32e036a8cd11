/*
 * Single Retrofit POST endpoint that resets a password; all fields go in the caller-built request
 * body.
 */
package com.yl.net.api;

import com.yl.net.model.ResetPasswordModel.ResetPasswordResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ResetPasswordApi {

    /*
    * 重置密码
    *
    * */
    @POST("dfusermanage/modify_mm")
    Call<ResetPasswordResponse> resetPassword(@Body RequestBody requestBody);
}
