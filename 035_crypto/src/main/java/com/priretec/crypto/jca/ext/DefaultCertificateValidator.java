package com.priretec.crypto.jca.ext;

import java.security.KeyStore;
import java.security.spec.KeySpec;

/**
 * Base of the certificate validators: keeps the key store the caller hands in. On its own (the
 * stores of bare public keys) it has no certificate to check and passes every key.
 */
public class DefaultCertificateValidator implements CertificateValidatorSpi {

    protected KeyStore keyStore;
    protected ExtendedKeyStore extendedKeyStore;

    public void checkCertificateChain(KeySpec spec) throws Exception {
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void setExtendedKeyStore(ExtendedKeyStore keyStore) {
        this.extendedKeyStore = keyStore;
    }

}
