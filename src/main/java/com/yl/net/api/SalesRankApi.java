/*
 * Single Retrofit POST endpoint returning the sales ranking.
 */
package com.yl.net.api;

import com.yl.net.model.SalesRankModel.SalesRankResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SalesRankApi {

    /**
     * All query parameters travel in the request body.
     */
    @POST("dfyejimanage/yeji_list_pageno")
    Call<SalesRankResponse> getSalesRank(@Body RequestBody requestBody);
}
