/*
 * Response adding a top-level DFUSE_SJ string beside code and msg, with no data wrapper.
 */
package com.yl.net.model.JudgeMobileExistModel;

import com.yl.net.model.BaseResponse;

public class JudgeMobileExistResponse extends BaseResponse {

    public String DFUSE_SJ;


}
