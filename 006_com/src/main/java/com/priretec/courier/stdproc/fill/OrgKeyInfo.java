/*
 * Holds one key's public key reference and display name, with two flags: whether it serves
 * encryption and whether it is blocked. All four values are set in the constructor and can be
 * changed through setters. getOrgKeyInfo turns the encryption flag on when a signing key is also
 * an encryption key.
 */
package com.priretec.courier.stdproc.fill;

public class OrgKeyInfo {

    private String publicKeyRef;
    private String keyName;
    private boolean crypto;
    private boolean blocking;

    public OrgKeyInfo(String publicKeyRef, String keyName, boolean isCrypto, boolean isBlocking) {
        this.publicKeyRef = publicKeyRef;
        this.keyName = keyName;
        crypto = isCrypto;
        blocking = isBlocking;
    }

    public String getPublicKeyRef() {
        return (publicKeyRef);
    }

    public void setPublicKeyRef(String publicKeyRef) {
        this.publicKeyRef = publicKeyRef;
    }

    public String getKeyName() {
        return (keyName);
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public boolean isCrypto() {
        return crypto;
    }

    public void setCrypto(boolean crypto) {
        this.crypto = crypto;
    }

    public boolean isBlocking () {
        return blocking;
    }

    public void setBlocking ( boolean blocking) {
        this.blocking = blocking;
    }
}
