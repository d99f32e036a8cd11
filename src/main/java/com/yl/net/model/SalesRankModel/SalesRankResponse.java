/*
 * Response whose data field is an array of SalesRankMsg entries.
 */
package com.yl.net.model.SalesRankModel;

import com.yl.net.model.BaseResponse;

public class SalesRankResponse extends BaseResponse {


    public SalesRankMsg[] data;


}
