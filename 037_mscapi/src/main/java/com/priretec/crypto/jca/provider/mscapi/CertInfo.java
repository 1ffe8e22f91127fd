/*
 * Holder that pairs a certificate's issuer and serial number, each kept both as raw bytes and as a
 * string. The constructor stores the given arrays as they are, and the getters hand back those
 * same arrays.
 */
package com.priretec.crypto.jca.provider.mscapi;

public class CertInfo {
    private byte[] issuer;
    private String issuerStr;
    private byte[] serialNumber;
    private String serialNumberStr;

    public CertInfo(byte[] issuer, String issuerStr, byte[] serialNum, String serialNumStr) {
        this.issuer = issuer;
        this.issuerStr = issuerStr;
        this.serialNumber = serialNum;
        this.serialNumberStr = serialNumStr;
    }

    public byte[] getIssuer() {
        return issuer;
    }

    public String getIssuerStr() {
        return issuerStr;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public String getSerialNumberStr() {
        return serialNumberStr;
    }
}
