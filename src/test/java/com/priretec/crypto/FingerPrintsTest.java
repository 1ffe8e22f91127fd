/*
 * Checks that a class fingerprint is the SHA-1 digest of the class's own bytecode resource,
 * written as upper-case hex byte pairs joined by single spaces, and that ClassTools.classHash and
 * the digest-name constructor with no-space output give the same value.
 */
package com.priretec.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.priretec.crypto.util.ClassTools;
import com.priretec.crypto.util.FingerPrints;

import java.io.InputStream;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class FingerPrintsTest {

    @Test
    void classFingerprintIsTheDigestOfItsClassCode() throws Exception {
        byte[] code;
        InputStream is = FingerPrints.class.getResourceAsStream("FingerPrints.class");
        try {
            code = is.readAllBytes();
        } finally {
            is.close();
        }
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(code)) {
            // E.g. the bytes 0x0A and 0xFF become "0A FF"; no space goes before the first pair.
            expected.append(expected.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }

        String fingerPrint = new FingerPrints(FingerPrints.class).toHexString();
        assertEquals(expected.toString(), fingerPrint);
        assertEquals(fingerPrint, ClassTools.classHash(FingerPrints.class));
        assertEquals(fingerPrint.replace(" ", ""), new FingerPrints("SHA1", code).toNoSpaceHexString());
    }
}
