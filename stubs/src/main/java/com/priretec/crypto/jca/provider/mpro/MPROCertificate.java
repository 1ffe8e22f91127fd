/*
 * Stand-in for the certificate key of the MPRO crypto provider, which is not
 * available here: a public key taken from a certificate, with the
 * certificate's validity dates. No provider on this machine creates one, so
 * key dates come from the other key kinds.
 */
package com.priretec.crypto.jca.provider.mpro;

import java.security.PublicKey;
import java.util.Date;

public abstract class MPROCertificate implements PublicKey {
    private final Date notBefore;
    private final Date notAfter;

    protected MPROCertificate(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }
}
