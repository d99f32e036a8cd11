/*
 * Balance record: an int user code and three double amounts, held as binary floating point.
 */
package com.yl.net.model.WithdrawModel;

public class AccountBalanceData {
    public int dfuseBm;            //用户编码
    public double dfyeTxje;        //体现账户余额
    public double dfyeZsr;         //不可提现帐户余额
    public double dfzhYe;          //真实账户可提现余额
}
