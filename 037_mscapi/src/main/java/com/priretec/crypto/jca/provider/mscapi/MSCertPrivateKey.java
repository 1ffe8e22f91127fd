/*
 * Private-key view of an MSCertificate with no encoded form, so getFormat and getEncoded return
 * null; the file ciphers use getCertificate instead.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.PrivateKey;

/**
 * <p>
 *  A private certificate-based key.
 * </p>
 */
public final class MSCertPrivateKey extends MSCertKey implements PrivateKey {

    private static final long serialVersionUID = 1366334865948855309L;

    MSCertPrivateKey(MSCertificate _cert) {
        super(_cert);
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }

}
