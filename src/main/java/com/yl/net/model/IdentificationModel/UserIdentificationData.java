/*
 * Payload holding one public string, DFRZ_BZ, for UserIdentificationResponse.
 */
package com.yl.net.model.IdentificationModel;

public class UserIdentificationData {

    public String DFRZ_BZ;

}
