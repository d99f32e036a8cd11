/*
 * Request body of two string codes and an int dfmsgBm, set only through the constructors.
 */
package com.yl.net.model.AddSecondaryCardModel;

public class AddSecondarySubmitBean {

    private String dfuseBm;
    private String dffkuseBm;
    private int dfmsgBm;


    public AddSecondarySubmitBean(String dfuseBm, String dffkuseBm, int dfmsgBm) {
        this.dfuseBm = dfuseBm;
        this.dffkuseBm = dffkuseBm;
        this.dfmsgBm = dfmsgBm;
    }

    /**
     * Leaves dfmsgBm at its default 0, because an int field cannot be absent.
     */
    public AddSecondarySubmitBean(String dfuseBm, String dffkuseBm) {
        this.dfuseBm = dfuseBm;
        this.dffkuseBm = dffkuseBm;
    }
}
