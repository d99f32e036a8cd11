/*
 * Registration reply that adds no fields to BaseResponse.
 */
package com.yl.net.model.loginRegisterModel;

import com.yl.net.model.BaseResponse;

public class RegisterResponse extends BaseResponse {
}
