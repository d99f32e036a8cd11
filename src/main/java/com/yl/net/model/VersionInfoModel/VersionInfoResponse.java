/*
 * Version check reply made of sys and version strings plus a nested UpdateInfo object.
 */
package com.yl.net.model.VersionInfoModel;

import com.yl.net.model.BaseResponse;

public class VersionInfoResponse extends BaseResponse {
    public String sys;

    public String version;

    public UpdateInfo update;
}
