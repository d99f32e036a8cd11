/*
 * Retrofit POST endpoints for fetching messages and for answering secondary card applications,
 * where agreeing and rejecting share one call distinguished only by the body.
 */
package com.yl.net.api;

import com.yl.net.model.MyMessageModel.AgreeOrRejectApplyResponse;
import com.yl.net.model.MyMessageModel.MyMessageResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MyMessageApi{

    /**
     * 获取我的消息
     * */
    @POST("msgmanage/get_user_messageS")
    Call<MyMessageResponse> getMyMessages(@Body RequestBody requestBody);

    /**
     * 同意或拒绝副卡申请
     * */
    @POST("dfusermanage/userYHkFK_SHTJSQ")
    Call<AgreeOrRejectApplyResponse> agreeOrRejectApply(@Body RequestBody requestBody);
}
