package com.priretec.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest ("fingerprint") of a byte array, or of a class's byte code, shown as hex.
 */
public class FingerPrints {

    /**
     * Algorithm for the fingerprint of a class.
     */
    public static final String CLASS_ALGORITHM = "SHA1";

    private byte[] digest;

    public FingerPrints(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance(algorithm).digest(data);
    }

    /**
     * Digest of the class file the class was loaded from.
     */
    public FingerPrints(Class<?> cls) throws NoSuchAlgorithmException, IOException {
        this(CLASS_ALGORITHM, getClassBytes(cls));
    }

    private static byte[] getClassBytes(Class<?> cls) throws IOException {
        String name = cls.getName();
        InputStream is = cls.getResourceAsStream("/" + name.replace('.', '/') + ".class");
        if (is == null) {
            throw new IOException("Не найден код класса " + name);
        }
        try {
            return is.readAllBytes();
        } finally {
            is.close();
        }
    }

    /**
     * Bytes as two-digit upper-case hex separated by spaces, e.g. "0A 1B".
     */
    public String toHexString() {
        StringBuilder sb = new StringBuilder(digest.length * 3);
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", digest[i] & 0xff));
        }
        return sb.toString();
    }

    public String toNoSpaceHexString() {
        return toHexString().replace(" ", "");
    }
}
