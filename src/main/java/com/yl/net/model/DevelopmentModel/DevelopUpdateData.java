/*
 * Payload pairing dfuseXm and the int counts with an array of SubordinateData entries.
 */
package com.yl.net.model.DevelopmentModel;

public class DevelopUpdateData {

    public String dfuseXm;
    public int counts;
    public SubordinateData[] xiajilist;


}
