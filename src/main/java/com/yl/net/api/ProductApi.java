/*
 * Retrofit POST endpoints for product queries; five variants hit numbered exhibition paths but all
 * parse into the same ProductResponse.
 */
package com.yl.net.api;

import com.yl.net.model.ProductModel.ProductResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProductApi {

    /**
     * 查询产品
     */
    @POST("dfchanpinmanage/exhibition")
    Call<ProductResponse> queryProductExhibition(@Body RequestBody requestBody);


    /**
     * Only the path differs from the base query; the response type is shared.
     */
    @POST("dfchanpinmanage/exhibition1")
    Call<ProductResponse> queryProductExhibition1(@Body RequestBody requestBody);

    /**
     * Second numbered variant.
     */
    @POST("dfchanpinmanage/exhibition2")
    Call<ProductResponse> queryProductExhibition2(@Body RequestBody requestBody);

    /**
     * Third numbered variant.
     */
    @POST("dfchanpinmanage/exhibition3")
    Call<ProductResponse> queryProductExhibition3(@Body RequestBody requestBody);

    /**
     * Fourth numbered variant.
     */
    @POST("dfchanpinmanage/exhibition4")
    Call<ProductResponse> queryProductExhibition4(@Body RequestBody requestBody);

}
