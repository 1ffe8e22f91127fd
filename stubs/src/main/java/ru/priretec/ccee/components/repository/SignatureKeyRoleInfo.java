/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a signature key in a signature type of an organisation.
 */
package ru.priretec.ccee.components.repository;

public class SignatureKeyRoleInfo implements java.io.Serializable {

    private String signatureTypeId;
    private String signatureKeyId;

    public String getSignatureTypeId() {
        return signatureTypeId;
    }

    public void setSignatureTypeId(String signatureTypeId) {
        this.signatureTypeId = signatureTypeId;
    }

    public String getSignatureKeyId() {
        return signatureKeyId;
    }

    public void setSignatureKeyId(String signatureKeyId) {
        this.signatureKeyId = signatureKeyId;
    }

    public boolean equals(Object o) {
        return o instanceof SignatureKeyRoleInfo && String.valueOf(signatureTypeId).equals(String.valueOf(((SignatureKeyRoleInfo) o).signatureTypeId))
                && String.valueOf(signatureKeyId).equals(String.valueOf(((SignatureKeyRoleInfo) o).signatureKeyId));
    }

    public int hashCode() {
        return String.valueOf(signatureTypeId).hashCode() * 31 + String.valueOf(signatureKeyId).hashCode();
    }
}
