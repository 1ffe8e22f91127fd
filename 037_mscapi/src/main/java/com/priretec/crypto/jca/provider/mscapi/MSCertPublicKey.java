package com.priretec.crypto.jca.provider.mscapi;

import java.security.PublicKey;

/**
 * <p>
 *  A public certificate-based key.
 * </p>
 */
public final class MSCertPublicKey extends MSCertKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    MSCertPublicKey(MSCertificate _cert) {
        super(_cert);
    }

    /**
     * The encoded form is that of the certificate's public key.
     */
    public String getFormat() {
        return getCertificate().getPublicKey().getFormat();
    }

    public byte[] getEncoded() {
        return getCertificate().getPublicKey().getEncoded();
    }

}
