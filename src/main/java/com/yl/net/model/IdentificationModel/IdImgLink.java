/*
 * Pair of picture strings, set only by the constructor and with no getters.
 */
package com.yl.net.model.IdentificationModel;

public class IdImgLink {

    private String pic1;
    private String pic2;


    public IdImgLink(String pic1, String pic2) {
        this.pic1 = pic1;
        this.pic2 = pic2;
    }
}
