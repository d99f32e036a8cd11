/*
 * Five plain strings that describe an update notice, nested inside VersionInfoResponse.
 */
package com.yl.net.model.VersionInfoModel;

public class UpdateInfo {
    public String jumplink;

    public String title;

    public String ensuretext;

    public String canceltext;

    public String content;
}
