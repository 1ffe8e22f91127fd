/*
 * Key store of signing keys and their certificates. It uses the extended store type ExtSignKS, the
 * same type the signing key factory names, and takes its file name from a security property.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.security.Security;

public final class PriretecSignKeyStore extends PriretecKeyStore {

    public static final String KEY_PUBLIC_SIGN_KEYSTORE_NAME = "Priretec.PublicKey.SignStoreFileName";
    public static final String EXTENDED_KEYSTORE_TYPE = "ExtSignKS";

    @Override
    public String getStoreFileName() {
        // Null when the security property is not set.
        return Security.getProperty(KEY_PUBLIC_SIGN_KEYSTORE_NAME);
    }

    @Override
    protected String getExtendedKeyStoreType() {
        return EXTENDED_KEYSTORE_TYPE;
    }
}
