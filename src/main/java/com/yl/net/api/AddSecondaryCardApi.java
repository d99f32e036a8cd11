/*
 * Retrofit POST endpoints for searching and submitting a secondary card; each takes a caller-built
 * request body and returns a typed Call.
 */
package com.yl.net.api;

import com.yl.net.model.AddSecondaryCardModel.AddSecondarySearchResponse;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySubmitResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * No request is sent until the returned Call is executed or enqueued.
 */
public interface AddSecondaryCardApi {

    /**
     * 查询副卡
     */
    @POST("dfusermanage/userYHkFK_search")
    Call<AddSecondarySearchResponse> searchSecondaryCard(@Body RequestBody requestBody);

    /**
     * 提交副卡申请
     */
    @POST("dfusermanage/userYHkFK_TJSQ")
    Call<AddSecondarySubmitResponse> submitSecondaryCard(@Body RequestBody requestBody);


}
