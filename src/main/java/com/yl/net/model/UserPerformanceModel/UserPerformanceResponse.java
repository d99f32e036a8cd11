/*
 * Response carrying an array of UserPerformanceData rows beside the inherited BaseResponse fields.
 */
package com.yl.net.model.UserPerformanceModel;

import com.yl.net.model.BaseResponse;

public class UserPerformanceResponse extends BaseResponse {
    public UserPerformanceData[] data;
}
