/*
 * One performance row of three public strings, so every value arrives unparsed.
 */
package com.yl.net.model.UserPerformanceModel;

public class UserPerformanceData {
    public String dfuseXm;           //用户姓名
    public String dfyjYj;            //业绩
    public String dfyjPm;            //业绩排名
}
