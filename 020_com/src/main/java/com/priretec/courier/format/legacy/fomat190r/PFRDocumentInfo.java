/*
 * Links a document file name to its pfrId and marks whether that file is an attachment.
 */
package com.priretec.courier.format.legacy.fomat190r;

public class PFRDocumentInfo {
    private String  fileName;
    private String  pfrId;
    private boolean isAttachment;


    /**
     * Leaves both strings null and the attachment flag false, so each value must be set through
     * its setter.
     */
    public PFRDocumentInfo() {
        fileName = null;
        pfrId = null;
        isAttachment = false;
    }

    public PFRDocumentInfo(String fileName,String pfrId, boolean isAttachment) {
        this.fileName = fileName;
        this.pfrId = pfrId;
        this.isAttachment = isAttachment;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPfrId() {
        return pfrId;
    }

    public void setPfrId(String pfrId) {
        this.pfrId = pfrId;
    }

    public boolean isAttachment() {
        return isAttachment;
    }

    public void setAttachment(boolean attachment) {
        isAttachment = attachment;
    }
}
