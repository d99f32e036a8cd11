/*
 * Response that carries one UserData record in data, alongside the inherited BaseResponse fields.
 */
package com.yl.net.model.UserDataModel;

import com.yl.net.model.BaseResponse;

public class GetUserDataResponse extends BaseResponse {
    public UserData data;
}
