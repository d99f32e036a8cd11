/*
 * One entry of the data array in ProductResponse, made of five public string fields.
 */
package com.yl.net.model.ProductModel;

public class ProductData {

    public String dfcpBz;
    public String dfcptpLink;
    public String dfcpMc;
    public String dfcpJg;
    public String dfcpDetail;


}
