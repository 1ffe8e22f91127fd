/*
 * Computes message digests. An instance holds the SHA-256 of the bytes it was given, and digest is
 * the package helper that CryptoKey also uses for SHA-256 and SHA-512.
 */
package com.priretec.crypto.LANCrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hash of a byte array (SHA-256) */
public class Hash {
    private final byte[] hash;

    public Hash(byte[] data) {
        hash = digest("SHA-256", data);
    }

    public byte[] getBytes() {
        return hash.clone();
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
