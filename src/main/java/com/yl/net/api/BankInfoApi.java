/*
 * Retrofit POST endpoints for adding bank information and fetching bank card details, each typed
 * to its own response model and fed a caller-built body.
 */
package com.yl.net.api;

import com.yl.net.model.BankInfoModel.BankInfoResponse;
import com.yl.net.model.BankInfoModel.GetUserBankDetailsResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BankInfoApi {

    /**
     * 提交银行信息
     */
    @POST("dfusermanage/userYH_add_bf")
    Call<BankInfoResponse> addBankInfo(@Body RequestBody requestBody);

    /**
     * 获取银行卡详细信息
     */
    @POST("dfusermanage/userYHkZK_obj")
    Call<GetUserBankDetailsResponse> getUserBankDetails(@Body RequestBody requestBody);
}
