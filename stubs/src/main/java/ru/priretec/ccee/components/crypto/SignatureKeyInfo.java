/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a registered signature key (certificate).
 */
package ru.priretec.ccee.components.crypto;

public class SignatureKeyInfo implements java.io.Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
