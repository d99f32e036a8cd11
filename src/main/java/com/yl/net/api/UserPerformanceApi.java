/*
 * Single Retrofit POST endpoint that fetches user performance figures.
 */
package com.yl.net.api;

import com.yl.net.model.UserPerformanceModel.UserPerformanceResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserPerformanceApi {

    /**
     * Parameters go in the request body, not the query string.
     */
    @POST("dfusermanage/get_user_yeji")
    Call<UserPerformanceResponse> getUserPerformance(@Body RequestBody requestBody);
}
