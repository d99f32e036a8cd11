/*
 * Response whose data field holds a single ErCodeBean object.
 */
package com.yl.net.model.GetErCodeModel;

import com.yl.net.model.BaseResponse;

public class GetErCodeResponse extends BaseResponse {

    public ErCodeBean data;


}
