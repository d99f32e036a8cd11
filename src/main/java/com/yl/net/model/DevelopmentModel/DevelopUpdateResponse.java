/*
 * Response wrapping a single DevelopUpdateData object in its data field.
 */
package com.yl.net.model.DevelopmentModel;

import com.yl.net.model.BaseResponse;

public class DevelopUpdateResponse extends BaseResponse {

    public DevelopUpdateData data;



}
