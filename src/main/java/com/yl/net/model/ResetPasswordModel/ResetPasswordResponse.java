/*
 * Response type adding no fields to the inherited code and msg.
 */
package com.yl.net.model.ResetPasswordModel;

import com.yl.net.model.BaseResponse;

public class ResetPasswordResponse extends BaseResponse {

}
