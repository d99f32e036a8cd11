/*
 * Single Retrofit POST endpoint that loads the personal center page data into a
 * MineGetParamsResponse.
 */
package com.yl.net.api;

import com.yl.net.model.MineModel.MineGetParamsResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MineApi {

    /*
     * 个人中心页面数据
     * */
    @POST("dfusermanage/get_user_ryfz")
    Call<MineGetParamsResponse> getMineParams(@Body RequestBody requestBody);
}
