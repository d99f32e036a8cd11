/*
 * Response whose data field is an array of ProductData entries.
 */
package com.yl.net.model.ProductModel;

import com.yl.net.model.BaseResponse;

public class ProductResponse extends BaseResponse {


    public ProductData[] data;


}
