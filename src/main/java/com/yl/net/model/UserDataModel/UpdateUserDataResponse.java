/*
 * Reply to a user data update that declares no fields of its own beyond BaseResponse.
 */
package com.yl.net.model.UserDataModel;

import com.yl.net.model.BaseResponse;

public class UpdateUserDataResponse extends BaseResponse {
}
