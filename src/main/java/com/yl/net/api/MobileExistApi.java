/*
 * Single Retrofit POST endpoint that asks the server whether a mobile number already exists; the
 * number goes in the body.
 */
package com.yl.net.api;

import com.yl.net.model.JudgeMobileExistModel.JudgeMobileExistResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MobileExistApi {

    /*
    * 判断手机号是否已存在
    * */
    @POST("dfusermanage/own_sj")
    Call<JudgeMobileExistResponse> checkMobileExist(@Body RequestBody requestBody);
}
