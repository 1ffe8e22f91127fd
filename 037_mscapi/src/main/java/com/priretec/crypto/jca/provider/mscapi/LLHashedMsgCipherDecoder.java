/*
 * Decrypts a file through native code. feed ignores its stream and instead passes the context and
 * certificate handles together with the input and output paths as C strings. The file version
 * chooses the native routine, and version 2 also receives the handles of the currently open
 * stores.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StringTools;

import java.io.IOException;
import java.io.InputStream;

public class LLHashedMsgCipherDecoder extends LLHashedMsgCipher {
    public LLHashedMsgCipherDecoder(MSProvider provider, MSCertificate ourCert) {
        super(provider, ourCert);
    }

    @Override
    public void feed(InputStream is) throws IOException {
        // A missing context or certificate is sent to native code as handle 0.
        int ctxHandle = (context != null) ? context.getHandle() : 0;
        int ourCertHandle = (ourCert != null) ? ourCert.getHandle() : 0;
        int theirCertHandle = (theirCert != null) ? theirCert.getHandle() : 0;

        // inputFile and outputFile must have been set, since their paths are read without a null
        // check.
        byte[] inputFileName = StringTools.getCString(inputFile.getPath());
        byte[] outputFileName = StringTools.getCString(outputFile.getPath());

        boolean result = false;

        // Any version other than 1 or 2 leaves result false, which ends in the IOException below.
        if (fileVersion == 1) {
            result = decodeBySessionKey(ctxHandle, ourCertHandle, theirCertHandle, inputFileName, outputFileName);
        } else if (fileVersion == 2) {
            result = decodeByRecipient(ctxHandle, ourCertHandle, theirCertHandle,
                    MSCertificateStore.getOpenStoreHandlers(), inputFileName, outputFileName);
        }

        if (!result) {
            throw new IOException("Ошибка расшифровывания файла!");
        }
    }

    private static native boolean decodeByRecipient(int ctxHandle, int ourCertHandle, int theirCertHandle,
            int[] storeHandlers, byte[] inputFileName, byte[] outputFileName);

    private static native boolean decodeBySessionKey(int ctxHandle, int ourCertHandle, int theirCertHandle,
            byte[] inputFileName, byte[] outputFileName);
}
