/*
 * Plain record of six public string fields, one entry of a search result array, with a debug
 * string form.
 */
package com.yl.net.model.AddSecondaryCardModel;

public class AddSecondarySearchData {

    public String dfuseXm;
    public String dfuseBm;
    public String dfuseXb;
    public String dfqxBm;
    public String dfuseZh;
    public String dfuseSj;

    /**
     * Wraps every field in single quotes, so a null field prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "AddSecondarySearchData{" +
                "dfuseXm='" + dfuseXm + '\'' +
                ", dfuseBm='" + dfuseBm + '\'' +
                ", dfuseXb='" + dfuseXb + '\'' +
                ", dfqxBm='" + dfqxBm + '\'' +
                ", dfuseZh='" + dfuseZh + '\'' +
                ", dfuseSj='" + dfuseSj + '\'' +
                '}';
    }
}
