/*
 * One entry of the data array in MyMessageResponse: two int codes and four strings.
 */
package com.yl.net.model.MyMessageModel;

public class MyMessageData {

    public int dffkuseBm;
    public int dfmsgBm;
    public String dfmsgYdzt;
    public String dfmsgLb;
    public String dfmsgContent;
    public String dfmsgCjsj;


}
