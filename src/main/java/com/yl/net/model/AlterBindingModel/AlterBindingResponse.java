/*
 * Response with no fields beyond the code and msg it inherits.
 */
package com.yl.net.model.AlterBindingModel;

import com.yl.net.model.BaseResponse;

public class AlterBindingResponse extends BaseResponse {

}
