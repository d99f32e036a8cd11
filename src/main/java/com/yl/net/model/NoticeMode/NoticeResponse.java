/*
 * Response with an int pageno beside an array of NoticeBeanData entries.
 */
package com.yl.net.model.NoticeMode;

import com.yl.net.model.BaseResponse;

public class NoticeResponse extends BaseResponse {


    public int pageno;

    public NoticeBeanData[] data;


}
