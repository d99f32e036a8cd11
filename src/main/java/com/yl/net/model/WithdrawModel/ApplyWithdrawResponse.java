/*
 * Withdrawal reply that declares nothing beyond the inherited BaseResponse fields.
 */
package com.yl.net.model.WithdrawModel;

import com.yl.net.model.BaseResponse;

public class ApplyWithdrawResponse extends BaseResponse {
}
