/*
 * One team member record: an int code, phone and nickname strings, and a nested yjpm object. That
 * object holds the amount as a long and the rank as an int, so both arrive already numeric.
 */
package com.yl.net.model.UserTeamModel;

public class UserTeamData {
    public int dfuseBm;                 //用户编码
    public String dfuseSj;              //用户手机号码
    public String dfuseMc;              //用户昵称
    public yjpm yjpm;                   //用户业绩

    public static class yjpm {
        public long dfyjYj;            //业绩
        public int dfyjpm_id;          //业绩排名
    }
}
