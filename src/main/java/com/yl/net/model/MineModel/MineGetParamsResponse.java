/*
 * Response whose data field is a single MineParams object.
 */
package com.yl.net.model.MineModel;

import com.yl.net.model.BaseResponse;

public class MineGetParamsResponse extends BaseResponse {

    public MineParams data;

}
