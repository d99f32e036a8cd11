/*
 * Login reply carrying one UserLoginBackInfo record beside the BaseResponse fields.
 */
package com.yl.net.model.loginRegisterModel;

import com.yl.net.model.BaseResponse;

public class LoginResponse extends BaseResponse {
    public UserLoginBackInfo data;
}
