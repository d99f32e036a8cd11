/*
 * Retrofit POST endpoints for app version information and publish status; they hit different paths
 * and return separate response types.
 */
package com.yl.net.api;

import com.yl.net.model.VersionInfoModel.PublishStatusResponse;
import com.yl.net.model.VersionInfoModel.VersionInfoResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Each returned Call sends nothing until executed or enqueued.
 */
public interface VersionInfoApi {

    /**
     * 获取版本信息
     */
    @POST("dfusermanage/software_version5")
    Call<VersionInfoResponse> getVersionInfo(@Body RequestBody requestBody);

    /**
     * 获取发布状态
     */
    @POST("dfusermanage/software_version3_android")
    Call<PublishStatusResponse> getPublishStatus(@Body RequestBody requestBody);
}
