/*
 * One entry of the data array in NoticeResponse, holding ten public fields: three ints and seven
 * strings.
 */
package com.yl.net.model.NoticeMode;

public class NoticeBeanData {

    public String cremark;
    public int dfggtzBm;
    public String dfggtzNr;
    public String dfggtzPic;
    public String ceuseCjsj;
    public int ceuseCjrbm;
    public String ceuseWhsj;
    public int ceuseWhrbm;
    public String dfggtzMc;
    public String dfggtzHm;


}
