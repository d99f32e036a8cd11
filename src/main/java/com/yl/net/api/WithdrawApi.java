/*
 * Retrofit POST endpoints for checking an account balance and applying for a withdrawal, each
 * sending the caller's RequestBody as given.
 */
package com.yl.net.api;

import com.yl.net.model.WithdrawModel.ApplyWithdrawResponse;
import com.yl.net.model.WithdrawModel.GetAccountBalanceResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both return typed Calls that send nothing until run.
 */
public interface WithdrawApi {

    /**
     * 查询账户余额
     */
    @POST("dfusermanage/zhanghuYuE")
    Call<GetAccountBalanceResponse> getAccountBalance(@Body RequestBody body);

    /**
     * 申请提现
     */
    @POST("dfusermanage/tixianshenqing")
    Call<ApplyWithdrawResponse> applyWithdraw(@Body RequestBody body);
}
