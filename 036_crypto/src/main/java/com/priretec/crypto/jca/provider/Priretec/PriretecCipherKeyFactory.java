/*
 * Sets up PriretecKeyFactory for cipher keys: the key store path and file extension come from
 * security properties, and the extended store type is fixed to ExtCipherKS.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.security.Security;

public class PriretecCipherKeyFactory extends PriretecKeyFactory {

    public static final String KEY_PRIVATE_CIPHER_KEYSTORE_PATH = "Priretec.PrivateKey.CipherStorePath";
    public static final String KEY_CIPHER_KEYSTORE_EXTENSION = "Priretec.PrivateKey.CipherStoreExt";
    public static final String EXTENDED_KEYSTORE_TYPE = "ExtCipherKS";

    protected String getKeyStorePath() {
        // Returns null when the property is not set.
        return Security.getProperty(KEY_PRIVATE_CIPHER_KEYSTORE_PATH);
    }

    protected String getKeyStoreExtension() {
        // Returns null when the property is not set.
        return Security.getProperty(KEY_CIPHER_KEYSTORE_EXTENSION);
    }

    protected String getExtendedKeyStoreType() {
        return EXTENDED_KEYSTORE_TYPE;
    }
}
