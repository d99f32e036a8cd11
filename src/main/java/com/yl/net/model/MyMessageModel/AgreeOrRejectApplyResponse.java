/*
 * Response carrying only the inherited code and msg, with no payload.
 */
package com.yl.net.model.MyMessageModel;

import com.yl.net.model.BaseResponse;

public class AgreeOrRejectApplyResponse extends BaseResponse {

}
