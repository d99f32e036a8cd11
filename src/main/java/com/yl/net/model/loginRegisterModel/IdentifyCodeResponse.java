/*
 * Response whose only added payload is the messageCode string.
 */
package com.yl.net.model.loginRegisterModel;

import com.yl.net.model.BaseResponse;

public class IdentifyCodeResponse extends BaseResponse {
    public String messageCode;
}
