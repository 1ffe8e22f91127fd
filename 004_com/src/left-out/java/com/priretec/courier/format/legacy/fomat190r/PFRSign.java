/*
 * Holds one detached signature: its bytes, its sign type, a file name and an optional certificate.
 * The data constructor gives it a generated file name, and a setter can replace that name.
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.format.legacy.exchange.UUIDString;

import java.security.cert.Certificate;

public class PFRSign {
	
	private byte[] signData;
    private String type;
    private String fileName;
    
	private Certificate cert = null;
    
    /**
     * Leaves the data, type and file name null; callers must set them before use.
     */
    public PFRSign() {
    }
    
    public PFRSign(byte[] data, String type) {
    	
		this.signData = data;
		this.type = type;
    	
    	// For example, a generated id "xyz" gives the file name "xyz.bin", so each signature built
    	// this way gets its own name.
    	fileName = UUIDString.getID() + ".bin";
    	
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
    
    public void setFileName(String fname) {
        fileName = fname;
    }

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(byte[] content) {
		this.signData = content;
	}

	public Certificate getCertificate() {
		return cert;
	}
	
	public void setCertificate(Certificate cert) {
		this.cert = cert; 
	}

}
