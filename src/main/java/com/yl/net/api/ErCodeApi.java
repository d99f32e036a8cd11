/*
 * Single Retrofit POST endpoint that posts the caller's body and returns a Call typed to
 * GetErCodeResponse.
 */
package com.yl.net.api;

import com.yl.net.model.GetErCodeModel.GetErCodeResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ErCodeApi {

    /**
     * 获取二维码
     */
    @POST("dfusermanage/getEWM3")
    Call<GetErCodeResponse> getErCode(@Body RequestBody requestBody);
}
