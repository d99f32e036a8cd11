/*
 * Single Retrofit POST endpoint under the complaint-management path that submits feedback and
 * returns a typed response Call.
 */
package com.yl.net.api;

import com.yl.net.model.FeedbackModel.FeedbackResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {

    /**
     * 反馈意见
     */
    @POST("complaintmanage/addIdea")
    Call<FeedbackResponse> addFeedback(@Body RequestBody requestBody);
}
