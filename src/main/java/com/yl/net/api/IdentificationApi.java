/*
 * Retrofit endpoints for identity verification: an image upload and a POST that submits the
 * verification data.
 */
package com.yl.net.api;

import com.yl.net.model.IdentificationModel.SubmitIdentificationResponse;
import com.yl.net.model.IdentificationModel.UploadImageResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface IdentificationApi {

    //图片上传
    @Multipart
    @POST("dfusermanage/uploadtupian")
    Call<UploadImageResponse> uploadImage(@Part MultipartBody.Part file);

    /**
     * 提交实名认证
     */
    @POST("dfusermanage/update_user1")
    Call<SubmitIdentificationResponse> submitIdentification(@Body RequestBody requestBody);
}
