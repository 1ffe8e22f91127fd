/*
 * Encrypts and decrypts private keys under one password held by the instance. protect takes a key
 * with a PKCS #8 encoding and returns a DER EncryptedPrivateKeyInfo with fresh random salt;
 * recover reads such a structure back, decrypts it with the algorithm and parameters stored in it,
 * and rebuilds the key through a KeyFactory. Both derive the cipher key from the password through
 * getSecretKey. dispose belongs last, since it overwrites the password.
 */
package com.priretec.crypto.jca.ext;

import com.priretec.crypto.asn.pkcs.EncryptedPrivateKeyInfo;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Protects a private key with a password: the PKCS #8 encoding of the key is encrypted with a
 * password-based cipher and kept as a PKCS #8 EncryptedPrivateKeyInfo.
 */
public final class KeyProtector {

    private static final String PBE_ALGORITHM = "PBEWithSHA1AndDESede";
    private static final int SALT_LENGTH = 20;
    private static final int ITERATION_COUNT = 1024;

    private char[] password;

    /**
     * A null password counts as the empty one.
     */
    public KeyProtector(char[] password) throws NoSuchAlgorithmException {
        // The array is cloned so the caller can clear its own array without changing this copy.
        this.password = password == null ? new char[0] : password.clone();
    }

    /**
     * Returns the DER encoding of an EncryptedPrivateKeyInfo holding the key.
     */
    public byte[] protect(Key key) throws NoSuchAlgorithmException, KeyStoreException {
        byte[] plain = key.getEncoded();
        // A key with no encoding or with another format cannot be wrapped.
        if (plain == null || !"PKCS#8".equalsIgnoreCase(key.getFormat())) {
            throw new KeyStoreException("Закрытый ключ не может быть сохранен в стандарте PKCS #8");
        }
        try {
            byte[] salt = new byte[SALT_LENGTH];
            // A new salt on every call makes two protections of the same key differ.
            new SecureRandom().nextBytes(salt);
            Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
            // The PBE key is derived with this salt and 1024 iterations.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new PBEParameterSpec(salt, ITERATION_COUNT));
            byte[] encrypted = cipher.doFinal(plain);
            // cipher.getParameters carries the salt and iteration count into the structure, so
            // recover can rebuild them from it.
            return new javax.crypto.EncryptedPrivateKeyInfo(cipher.getParameters(), encrypted).getEncoded();
        } catch (NoSuchAlgorithmException ex) {
            // Rethrown as is, since it is not a KeyStoreException and would otherwise be wrapped
            // below.
            throw ex;
        } catch (Exception ex) {
            throw (KeyStoreException) new KeyStoreException("Ошибка защиты закрытого ключа").initCause(ex);
        } finally {
            // Zeroes the plain key bytes on success and on failure.
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * A wrong password gives UnrecoverableKeyException.
     */
    public Key recover(EncryptedPrivateKeyInfo info) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        byte[] plain;
        String keyAlgorithm;
        try {
            // Algorithm and parameters come from the structure, so keys protected with other PBE
            // settings can still be read.
            Cipher cipher = Cipher.getInstance(info.getAlgName());
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), info.getAlgParameters());
            plain = cipher.doFinal(info.getEncryptedData());
            PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(ASN1Object.fromByteArray(plain));
            // The algorithm OID string becomes the KeyFactory name below, so a provider must know
            // the algorithm under that OID.
            keyAlgorithm = keyInfo.getAlgorithmId().getObjectId().getId();
        } catch (NoSuchAlgorithmException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any failure in decryption or parsing is reported as a wrong password, as a wrong
            // password shows up as bad padding or unparsable bytes.
            throw (UnrecoverableKeyException) new UnrecoverableKeyException("Неверный пароль закрытого ключа").initCause(ex);
        }
        try {
            return KeyFactory.getInstance(keyAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(plain));
        } catch (NoSuchAlgorithmException ex) {
            throw ex;
        } catch (GeneralSecurityException ex) {
            // The bytes decrypted and parsed, but the factory could not build a key from them.
            throw (UnrecoverableKeyException) new UnrecoverableKeyException("Закрытый ключ поврежден").initCause(ex);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * Clears the password.
     */
    public void dispose() {
        Arrays.fill(password, ' ');
    }

    /**
     * Built anew on each call from the current password.
     */
    private SecretKey getSecretKey() throws GeneralSecurityException {
        return SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(new PBEKeySpec(password));
    }
}
