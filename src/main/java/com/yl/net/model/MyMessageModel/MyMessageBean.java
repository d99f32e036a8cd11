/*
 * Request body of three int codes and the string isornot, all of them set by the constructor.
 */
package com.yl.net.model.MyMessageModel;

public class MyMessageBean {

    private int dfuseBm;
    private int dffkuseBm;
    private String isornot;
    private int dfmsgBm;

    public MyMessageBean(int dfuseBm, int dffkuseBm, String isornot, int dfmsgBm) {
        this.dfuseBm = dfuseBm;
        this.dffkuseBm = dffkuseBm;
        this.isornot = isornot;
        this.dfmsgBm = dfmsgBm;
    }
}
