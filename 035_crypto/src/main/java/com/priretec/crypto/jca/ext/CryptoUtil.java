/*
 * Singleton helper that checks whether a file begins with an expected byte header; ASN_1_HEADER is
 * a fixed prefix that callers can pass as that header.
 */
package com.priretec.crypto.jca.ext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CryptoUtil {

    private static CryptoUtil ourInstance = new CryptoUtil();

    public static final byte[] ASN_1_HEADER = new byte[] {
            0x30, (byte) 0x80,
            //OID
            0x06, 0x09,
            0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
            0x0d, 0x01, 0x07, 0x03,
    };

    public static CryptoUtil getInstance() {
        return ourInstance;
    }

    private CryptoUtil() {
    }


    /**
     * Compares the result of a single read of header-length bytes: a file shorter than the header
     * or an empty file, where read returns -1, gives false. An empty header reads 0 bytes and
     * matches any file. The stream is closed in finally even when reading throws.
     */
    public boolean engineIsFileCrypted(File aFile, byte[] aExpectedHeader) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(aFile));
        try {
            byte[] buf = new byte[aExpectedHeader.length];
            int readed = is.read(buf);
            return readed == aExpectedHeader.length && Arrays.equals(aExpectedHeader,buf);
        } finally {
            is.close();
        }
    }
}
