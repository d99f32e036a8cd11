/*
 * Payload of GetErCodeResponse with two public strings, dfyqBm and dizhi.
 */
package com.yl.net.model.GetErCodeModel;

public class ErCodeBean {

    public String dfyqBm;
    public String dizhi;

}
