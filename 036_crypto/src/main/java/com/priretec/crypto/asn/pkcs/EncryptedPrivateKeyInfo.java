package com.priretec.crypto.asn.pkcs;

import java.io.IOException;
import java.security.AlgorithmParameters;

/**
 * PKCS #8 EncryptedPrivateKeyInfo: the protection algorithm with its parameters and the encrypted
 * key. The DER form is read and written by javax.crypto.EncryptedPrivateKeyInfo.
 */
public class EncryptedPrivateKeyInfo {

    private javax.crypto.EncryptedPrivateKeyInfo info;

    /**
     * Throws IOException when the bytes are not a DER EncryptedPrivateKeyInfo.
     */
    public EncryptedPrivateKeyInfo(byte[] encoded) throws IOException {
        if (encoded == null) {
            throw new IOException("Нет закрытого ключа");
        }
        info = new javax.crypto.EncryptedPrivateKeyInfo(encoded);
    }

    public String getAlgName() {
        return info.getAlgName();
    }

    public AlgorithmParameters getAlgParameters() {
        return info.getAlgParameters();
    }

    public byte[] getEncryptedData() {
        return info.getEncryptedData();
    }
}
