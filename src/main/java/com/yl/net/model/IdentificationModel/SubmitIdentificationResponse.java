/*
 * Response with no payload beyond the inherited code and msg fields.
 */
package com.yl.net.model.IdentificationModel;

import com.yl.net.model.BaseResponse;

public class SubmitIdentificationResponse extends BaseResponse {

}
