/*
 * Response whose data is a single UserBankDetailsData object, not an array.
 */
package com.yl.net.model.BankInfoModel;

import com.yl.net.model.BaseResponse;

public class GetUserBankDetailsResponse extends BaseResponse {

    public UserBankDetailsData data;

}
