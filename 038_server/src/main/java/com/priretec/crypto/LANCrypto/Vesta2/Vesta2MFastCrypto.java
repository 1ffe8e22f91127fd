package com.priretec.crypto.LANCrypto.Vesta2;

import com.priretec.crypto.LANCrypto.CryptoKey;
import com.priretec.crypto.LANCrypto.Hash;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream cipher of the login exchange (AES in counter mode under the hash of the key): the same
 * call encrypts and decrypts.
 */
public class Vesta2MFastCrypto {
    private Cipher cipher;

    /** Starts the key stream of the key */
    public void InitCrypto(CryptoKey key) {
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new Hash(key.getBytes()).getBytes(), "AES"),
                    new IvParameterSpec(new byte[16]));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts or decrypts buf in place */
    public void CryptoBuf(byte[] buf) {
        try {
            cipher.update(buf, 0, buf.length, buf, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
