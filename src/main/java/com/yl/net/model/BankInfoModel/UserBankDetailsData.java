/*
 * Plain record of five public string fields, the data payload of GetUserBankDetailsResponse, with
 * a debug string form.
 */
package com.yl.net.model.BankInfoModel;

public class UserBankDetailsData {

    public String dfuseXm;
    public String dfyhMc;
    public String dfyhkNo;
    public String dfuseBz;
    public String dfuseSj;

    /**
     * Wraps each value in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "UserBankDetailsData{" +
                "dfuseXm='" + dfuseXm + '\'' +
                ", dfyhMc='" + dfyhMc + '\'' +
                ", dfyhkNo='" + dfyhkNo + '\'' +
                ", dfuseBz='" + dfuseBz + '\'' +
                ", dfuseSj='" + dfuseSj + '\'' +
                '}';
    }
}
