/*
 * Holds one signature for an outgoing exchange document: its raw bytes, its type string, the file
 * name it will be written under, and an optional certificate.
 */
package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.util.MNSUUIDFactory;

import java.security.cert.Certificate;

public class MNSSign {

    private byte[] signData;
    private String type;
    private String fileName;
    private Certificate cert = null;

    public MNSSign() {
    }


    public MNSSign(byte[] signData, String type) {
        this.signData = signData;
        this.type = type;
        // Each instance built this way gets a new generated name ending in ".bin"; the no-argument
        // constructor leaves the name null.
        this.fileName = MNSUUIDFactory.getID() + ".bin";
    }

    public byte[] getContent() {
        return signData;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName=fileName;

    }
    public void setType(String type) {
            this.type=type;

    }
    public void setContent(byte[] content) {
                signData=content;
 
    }
    public Certificate getCertificate() {
        return cert;
    }

    public void setCertificate(Certificate cert) {
        this.cert = cert;
    }




}
