/*
 * Response whose data field is an array of SecondaryCardMsg entries.
 */
package com.yl.net.model.SecondaryCardListModel;

import com.yl.net.model.BaseResponse;

public class SecondaryCardResponse extends BaseResponse {

    public SecondaryCardMsg[] data;

}
