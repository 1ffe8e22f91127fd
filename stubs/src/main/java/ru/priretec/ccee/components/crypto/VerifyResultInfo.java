/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the result of a certificate registration.
 */
package ru.priretec.ccee.components.crypto;

public class VerifyResultInfo implements java.io.Serializable {

    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
