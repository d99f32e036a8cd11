/*
 * Three public strings from a login reply, including the user code, which is held as a string here
 * but as an int in UserTeamData. toString prints each field under its raw name and shows a null
 * field as the text null.
 */
package com.yl.net.model.loginRegisterModel;

public class UserLoginBackInfo {
    public String DFUSE_MC;              //用户昵称
    public String DFUSE_TPLJ;            //图片路径
    public String DFUSE_BM;              //用户编码

    @Override
    public String toString() {
        return "UserLoginBackInfo{" +
                "DFUSE_MC='" + DFUSE_MC + '\'' +
                ", DFUSE_TPLJ='" + DFUSE_TPLJ + '\'' +
                ", DFUSE_BM='" + DFUSE_BM + '\'' +
                '}';
    }
}
