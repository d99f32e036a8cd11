/*
 * One SalesRankResponse entry: two strings, two long fields and the int dfyjPm.
 */
package com.yl.net.model.SalesRankModel;

public class SalesRankMsg {

    public String dfyjDq;
    public String dfuseXm;
    public long dfyjYj;
    public int dfyjPm;
    public long dfyjSy;

}
