/*
 * Single Retrofit POST endpoint for the team incremental development query; all parameters travel
 * in the caller-built request body.
 */
package com.yl.net.api;

import com.yl.net.model.DevelopmentModel.DevelopUpdateResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DevelopmentApi {

    /**
     * 查询我的团队增量发展
     */
    @POST("dfusermanage/get_tuandui_rlfz_update_pageno")
    Call<DevelopUpdateResponse> getDevelopUpdate(@Body RequestBody requestBody);
}
