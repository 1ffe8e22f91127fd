package com.priretec.crypto.jca.provider.Priretec;

import java.security.Security;

/**
 * Signing variant. The key store path and extension come from security properties and are null when
 * unset.
 */
public class PriretecSignKeyFactory extends PriretecKeyFactory {

    public static final String KEY_PRIVATE_SIGN_KEYSTORE_PATH = "Priretec.PrivateKey.SignStorePath";
    public static final String KEY_SIGN_KEYSTORE_EXTENSION = "Priretec.PrivateKey.SignStoreExt";
    public static final String EXTENDED_KEYSTORE_TYPE = "ExtSignKS";

    protected String getKeyStorePath() {
        return Security.getProperty(KEY_PRIVATE_SIGN_KEYSTORE_PATH);
    }

    protected String getKeyStoreExtension() {
        return Security.getProperty(KEY_SIGN_KEYSTORE_EXTENSION);
    }

    protected String getExtendedKeyStoreType() {
        return EXTENDED_KEYSTORE_TYPE;
    }
}
