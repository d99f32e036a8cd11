/*
 * Withdrawal request body, fixed in the constructor, in which both the user code and the requested
 * amount travel as strings.
 */
package com.yl.net.model.WithdrawModel;

public class ApplyWithdrawBean {
    private String dfuseBm;       //用戶編碼
    private String dfuseSqje;     //申请提现金额

    public ApplyWithdrawBean(String dfuseBm, String dfuseSqje) {
        this.dfuseBm = dfuseBm;
        this.dfuseSqje = dfuseSqje;
    }
}
