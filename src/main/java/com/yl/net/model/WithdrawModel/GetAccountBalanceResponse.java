/*
 * Response carrying one AccountBalanceData record next to the inherited BaseResponse fields.
 */
package com.yl.net.model.WithdrawModel;

import com.yl.net.model.BaseResponse;

public class GetAccountBalanceResponse extends BaseResponse {
    public AccountBalanceData data;
}
