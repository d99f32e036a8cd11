/*
 * Retrofit POST endpoints that read and update user profile data; the read and the write use
 * separate response types.
 */
package com.yl.net.api;

import com.yl.net.model.UserDataModel.GetUserDataResponse;
import com.yl.net.model.UserDataModel.UpdateUserDataResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserDataApi {

    /**
     * 查询个人详细信息接口
     */
    @POST("dfusermanage/get_user")
    Call<GetUserDataResponse> getUserData(@Body RequestBody requestBody);

    /**
     * 提交用户资料
     */
    @POST("dfusermanage/update_user")
    Call<UpdateUserDataResponse> updateUserData(@Body RequestBody requestBody);
}
