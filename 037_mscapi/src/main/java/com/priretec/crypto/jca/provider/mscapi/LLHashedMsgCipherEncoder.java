/*
 * Encrypts a file through native code for the peer certificate, using the algorithm fixed at
 * construction. Like the decoder, feed ignores its stream and works on the configured input and
 * output paths, converted to C strings.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StringTools;

import java.io.IOException;
import java.io.InputStream;

public class LLHashedMsgCipherEncoder extends LLHashedMsgCipher {
    private final MSCryptoAlg cryptoAlg;

    public LLHashedMsgCipherEncoder(MSProvider provider, MSCertificate ourCert, MSCryptoAlg cryptoAlg) {
        super(provider, ourCert);
        this.cryptoAlg = cryptoAlg;
    }

    @Override
    public void feed(InputStream is) throws IOException {
        int ctxHandle = (context != null) ? context.getHandle() : 0;
        int ourCertHandle = (ourCert != null) ? ourCert.getHandle() : 0;
        int theirCertHandle = (theirCert != null) ? theirCert.getHandle() : 0;

        byte[] bi = StringTools.getCString(inputFile.getPath());
        byte[] bo = StringTools.getCString(outputFile.getPath());

        // Both certificates must be set here, because their public key algorithms are read
        // directly without null checks.
        String ourAlgorithm = ourCert.getPublicKey().getAlgorithm();
        String theirAlgorithm = theirCert.getPublicKey().getAlgorithm();

        boolean result = false;
        // When both key algorithms are equal, the cipher algorithm's numeric ID is used. When they
        // differ, the recipient routine is used instead, and it takes the algorithm's OID as a C
        // string.
        if (ourAlgorithm.equals(theirAlgorithm)) {
            result = encode(ctxHandle, cryptoAlg.getID(), ourCertHandle, theirCertHandle, bi, bo);
        } else {
            byte[] oid = StringTools.getCString(cryptoAlg.getOID());
            result = encodeByRecipient(ctxHandle, ourCertHandle, theirCertHandle, oid, bi, bo);
        }

        // A false native result is the only error signal and is turned into an IOException.
        if (!result) {
            throw new IOException("Ошибка шифрования файла!");
        }
    }

    private static native boolean encode(int ctxHandle, int algID, int ourCertHandle, int theirCertHandle,
            byte[] inputFileName, byte[] outputFileName);

    private static native boolean encodeByRecipient(int ctxHandle, int ourCertHandle, int theirCertHandle, byte[] oid,
            byte[] inputFileName, byte[] outputFileName);
}
