/*
 * Response holding only the code and msg inherited from BaseResponse.
 */
package com.yl.net.model.FeedbackModel;

import com.yl.net.model.BaseResponse;

public class FeedbackResponse extends BaseResponse {

}
