/*
 * One xiajilist entry of DevelopUpdateData; unlike several other records here, dfuseBm is an int,
 * not a string.
 */
package com.yl.net.model.DevelopmentModel;

public class SubordinateData {

    public int dfuseBm;
    public String dfuseXb;
    public String dfuseZjhm;
    public String dfuseXm;
    public String dfuseSj;
    public int tuandui_rs;
    public int zjrs;
    public int tuanduiyeji;
    public int tuanduiyeji_dy;
    public String dfyqBm;


}
