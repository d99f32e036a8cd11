/*
 * Single Retrofit POST endpoint that changes the bound mobile number; the body's content and
 * encoding are chosen entirely by the caller.
 */
package com.yl.net.api;

import com.yl.net.model.AlterBindingModel.AlterBindingResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AlterBindingApi {
    /**
     * 修改绑定手机号
     * */
    @POST("dfusermanage/modify_sj")
    Call<AlterBindingResponse> modifyBindingMobile(@Body RequestBody requestBody);
}
