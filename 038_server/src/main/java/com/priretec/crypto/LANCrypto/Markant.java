package com.priretec.crypto.LANCrypto;

import java.security.SecureRandom;
import java.util.Arrays;

/** Random challenge (markant) of the login exchange, mixed into the common key */
public class Markant {
    /** Size in bytes */
    public static final int SIZE = 32;

    private static final SecureRandom random = new SecureRandom();

    private final byte[] data;

    /** Reads a markant of SIZE bytes from buf at off */
    public Markant(byte[] buf, int off) {
        data = Arrays.copyOfRange(buf, off, off + SIZE);
    }

    /** A new random markant */
    public static Markant getRandom() {
        byte[] buf = new byte[SIZE];
        random.nextBytes(buf);
        return new Markant(buf, 0);
    }

    public byte[] getBytes() {
        return data.clone();
    }
}
