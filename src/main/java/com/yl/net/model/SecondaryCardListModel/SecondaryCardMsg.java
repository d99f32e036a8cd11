/*
 * One entry of the data array in SecondaryCardResponse, made of six public strings, with a debug
 * string form.
 */
package com.yl.net.model.SecondaryCardListModel;

public class SecondaryCardMsg {

    public String dfuseXm;
    public String dfyhMc;
    public String dfyhkNo;

    public String dffkuseBm;
    public String dffkId;
    public String dfuseSj;

    /**
     * Quotes each field, so a null field prints as 'null' inside quotes rather than as bare null.
     */
    @Override
    public String toString() {
        return "SecondaryCardMsg{" +
                "dfuseXm='" + dfuseXm + '\'' +
                ", dfyhMc='" + dfyhMc + '\'' +
                ", dfyhkNo='" + dfyhkNo + '\'' +
                ", dffkuseBm='" + dffkuseBm + '\'' +
                ", dffkId='" + dffkId + '\'' +
                ", dfuseSj='" + dfuseSj + '\'' +
                '}';
    }
}
