package com.priretec.crypto.util;

/**
 * Class helpers.
 */
public class ClassTools {

    private ClassTools() {
    }

    /**
     * Fingerprint of the class's byte code, as FingerPrints shows it.
     */
    public static String classHash(Class<?> cls) throws Exception {
        return new FingerPrints(cls).toHexString();
    }
}
