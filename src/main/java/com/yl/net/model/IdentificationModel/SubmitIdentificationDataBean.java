/*
 * Request body for submitting identification details, storing constructor arguments in private
 * upper-case fields.
 */
package com.yl.net.model.IdentificationModel;

public class SubmitIdentificationDataBean {

    private String DFUSE_XM;
    private String DFUSE_BM;
    private String DFUSE_ZJHM;
    private String DFUSE_XLTPLJ;
    private IdImgLink[] DFUSE_ZJLJ;


    /**
     * Argument order differs from field order: name goes to DFUSE_XM, and userCode goes to
     * DFUSE_BM.
     */
    public SubmitIdentificationDataBean(IdImgLink[] pictures, String idNumber, String educationImageUrl, String name, String userCode) {
        this.DFUSE_XM = name;
        this.DFUSE_BM = userCode;
        this.DFUSE_ZJHM = idNumber;
        this.DFUSE_XLTPLJ = educationImageUrl;
        this.DFUSE_ZJLJ = pictures;
    }

}
