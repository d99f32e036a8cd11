/*
 * Response type that adds nothing to the code and msg fields of BaseResponse.
 */
package com.yl.net.model.BankInfoModel;

import com.yl.net.model.BaseResponse;

public class BankInfoResponse extends BaseResponse {

}
