/*
 * Plain holder for one user's profile record, carried by GetUserDataResponse, made of fourteen
 * public string fields that callers read and write directly. There are no setters or checks, so
 * any field may be null. The only behaviour is toString, which dumps every field under its raw
 * name.
 */
package com.yl.net.model.UserDataModel;

public class UserData {
    public String DFUSE_MC;                 //用户名称
    public String DFSFCSQXBM;
    public String DFUSE_XB;                 //性别
    public String DFJG_MC;                  //籍贯
    public String DFUSE_SJ;                 //用户手机号码

    public String DFSJ_BM;                  //首级编码
    public String DFYQ_BM;                  //邀请码
    public String DFUSE_TPLJ;               //图片路径
    public String DFRZ_BZ;                  //是否认证
    public String pic1;                     //身份证正面图片
    public String pic2;                     //身份证反面图片
    public String DFUSE_ZJHM;               //身份证号码
    public String DFUSE_XLTPLJ;             //上传的身份证缩略图路径
    public String DFUSE_XM;                 //用户姓名

    @Override
    public String toString() {
        // Prints all fourteen fields in declaration order. String concatenation turns a null field
        // into the text null, so a partly filled record still prints without throwing.
        return "UserData{" +
                "DFUSE_MC='" + DFUSE_MC + '\'' +
                ", DFSFCSQXBM='" + DFSFCSQXBM + '\'' +
                ", DFUSE_XB='" + DFUSE_XB + '\'' +
                ", DFJG_MC='" + DFJG_MC + '\'' +
                ", DFUSE_SJ='" + DFUSE_SJ + '\'' +
                "DFSJ_BM='" + DFSJ_BM + '\'' +
                ", DFYQ_BM='" + DFYQ_BM + '\'' +
                ", DFUSE_TPLJ='" + DFUSE_TPLJ + '\'' +
                ", DFRZ_BZ='" + DFRZ_BZ + '\'' +
                ", pic1='" + pic1 + '\'' +
                ", pic2='" + pic2 + '\'' +
                ", DFUSE_ZJHM='" + DFUSE_ZJHM + '\'' +
                ", DFUSE_XLTPLJ='" + DFUSE_XLTPLJ + '\'' +
                ", DFUSE_XM='" + DFUSE_XM + '\'' +
                '}';
    }
}
