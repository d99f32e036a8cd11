/*
 * Single Retrofit POST endpoint that lists secondary cards.
 */
package com.yl.net.api;

import com.yl.net.model.SecondaryCardListModel.SecondaryCardResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SecondaryCardListApi {

    /**
     * The list comes back wrapped in one SecondaryCardResponse.
     */
    @POST("dfusermanage/userYHkFK_list")
    Call<SecondaryCardResponse> getSecondaryCardList(@Body RequestBody requestBody);
}
