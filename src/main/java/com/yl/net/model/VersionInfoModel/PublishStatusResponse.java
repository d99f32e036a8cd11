/*
 * Response whose only added payload is a single plain string in data.
 */
package com.yl.net.model.VersionInfoModel;

import com.yl.net.model.BaseResponse;

public class PublishStatusResponse extends BaseResponse {
    public String data;
}
