/*
 * Response whose data is a single string rather than an object.
 */
package com.yl.net.model.IdentificationModel;

import com.yl.net.model.BaseResponse;

public class UploadImageResponse extends BaseResponse {

    public String data;

}
