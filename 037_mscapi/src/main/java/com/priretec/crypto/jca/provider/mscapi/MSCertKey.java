/*
 * Base for keys that wrap an MSCertificate: the algorithm name and the string form come from the
 * certificate, so with a null certificate both throw NullPointerException.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.Key;

/**
 * <p>
 *  Represents common data of certificate-based private and public keys.
 * </p>
 */
public abstract class MSCertKey implements Key {

    private static final long serialVersionUID = 3809841195670714605L;

    private MSCertificate cert;

    MSCertKey(MSCertificate _cert) {
        cert = _cert;
    }

    public String getAlgorithm() {
        return cert.getJCAAlgorithm();
    }

    public MSCertificate getCertificate() {
        return cert;
    }

    public String toString() {
        return cert.toString();
    }

}
