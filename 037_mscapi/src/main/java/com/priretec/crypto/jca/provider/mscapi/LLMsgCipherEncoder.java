/*
 * Opens an MS Crypto API message handle for encoding from the provider context, the algorithm id
 * and the native handle of each recipient certificate. The inherited feed() and close() then drive
 * that handle and release it.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.io.OutputStream;

/**
 * File/stream encoder for encrypted multi-recipient messages.
 */
class LLMsgCipherEncoder extends LLMsgCipher {

    LLMsgCipherEncoder(int providerContextHandle, int algId, MSCertificate[] theirCerts, int dataLen, OutputStream os) {
        super();
        // theirCerts must not be null, because its length sizes the handle array.
        int[] theirCertHandles = new int[theirCerts.length];
        for (int i = 0; i < theirCerts.length; i++) {
            theirCertHandles[i]= theirCerts[i].getHandle();
        }
        messageHandle = CryptMsgOpenToEncode(
            providerContextHandle,
            algId,
            theirCertHandles,
            dataLen,
            os);
    }

    private static native int CryptMsgOpenToEncode(int providerContextHandle, int algId, int[] theirCertHandles, int dataLen, OutputStream os);

}
