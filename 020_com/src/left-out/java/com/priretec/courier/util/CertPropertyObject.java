/*
 * Holds three string properties of a certificate (a sign level, Base64 certificate text and an
 * activity flag) through plain setters and getters.
 */
package com.priretec.courier.util;

public class CertPropertyObject {
    private String signLeavel;
    private String certBase64;
    private String certActiv;

    public void setSignLeavel(String signLeavel) {
        this.signLeavel = signLeavel;
    }

    public void setCertBase64(String certBase64) {
        this.certBase64 = certBase64;
    }

    public void setCertActiv(String certActiv) {
        this.certActiv = certActiv;
    }

    public String getSignLeavel() {
        return signLeavel;
    }

    public String getCertBase64() {
        return certBase64;
    }

    public String getCertActiv() {
        // An activity flag that was never set, or was set to null, reads as the string "false", so
        // this getter never returns null.
        if (certActiv == null) {
            return "false";
        } else {
            return certActiv;
        }

    }

}
