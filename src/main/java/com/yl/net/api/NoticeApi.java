/*
 * Single Retrofit POST endpoint that fetches notices.
 */
package com.yl.net.api;

import com.yl.net.model.NoticeMode.NoticeResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NoticeApi {

    /**
     * All query parameters travel in the request body.
     */
    @POST("dfggtzmanage/exhibition")
    Call<NoticeResponse> getNotices(@Body RequestBody requestBody);
}
