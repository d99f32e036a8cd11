/*
 * Single Retrofit POST endpoint that returns the team list as a UserTeamResponse; parameters go in
 * the request body.
 */
package com.yl.net.api;

import com.yl.net.model.UserTeamModel.UserTeamResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserTeamApi {

    /**
     * 获取我的团队列表
     * */
    @POST("dfusermanage/get_TuanDuiList_pageno")
    Call<UserTeamResponse> getUserTeam(@Body RequestBody requestBody);
}
