/*
 * Search response whose data array holds AddSecondarySearchData entries, beside code and msg.
 */
package com.yl.net.model.AddSecondaryCardModel;

import com.yl.net.model.BaseResponse;

public class AddSecondarySearchResponse extends BaseResponse {

    public AddSecondarySearchData[] data;

}
