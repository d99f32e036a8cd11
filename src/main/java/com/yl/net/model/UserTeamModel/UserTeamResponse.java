/*
 * Response holding an array of UserTeamData members alongside the BaseResponse fields.
 */
package com.yl.net.model.UserTeamModel;

import com.yl.net.model.BaseResponse;

public class UserTeamResponse extends BaseResponse {
    public UserTeamData[] data;
}
