/*
 * Cipher variant of PriretecKeyStore, which takes its file name from a security property and pairs
 * with the ExtCipherKS extended store.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.X509CertificateImpl;

import java.security.Security;
import java.security.cert.Certificate;

public final class PriretecCipherKeyStore extends PriretecKeyStore {

    public static final String KEY_PUBLIC_CIPHER_KEYSTORE_NAME = "Priretec.PublicKey.CipherStoreFileName";
    public static final String EXTENDED_KEYSTORE_TYPE = "ExtCipherKS";

    @Override
    public String getStoreFileName() {
        // Returns null when the property is not set.
        return Security.getProperty(KEY_PUBLIC_CIPHER_KEYSTORE_NAME);
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        // Each call creates a new X509CertificateImpl from the alias alone, with no entry lookup
        // here.
        return new X509CertificateImpl(alias);
    }

    @Override
    protected String getExtendedKeyStoreType() {
        return EXTENDED_KEYSTORE_TYPE;
    }
}
