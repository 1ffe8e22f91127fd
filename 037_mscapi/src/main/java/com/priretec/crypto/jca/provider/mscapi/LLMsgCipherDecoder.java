package com.priretec.crypto.jca.provider.mscapi;

import java.io.OutputStream;

/**
 * Tries to decode the recipient after every update until that succeeds once.
 */
class LLMsgCipherDecoder extends LLMsgCipher {

    private int providerContextHandle = 0;

    private int ourCertHandle = 0;

    /**
     * Once true, later updates skip the native decodeRecipient call.
     */
    private boolean recipientDecoded;

    private boolean stopOnRecipientInfo;

    LLMsgCipherDecoder(int providerContextHandle, int ourCertHandle, int dataLen, OutputStream os) {
        super();
        this.ourCertHandle = ourCertHandle;
        this.providerContextHandle = providerContextHandle;
        // Decoded output from this handle is written to os.
        messageHandle = CryptMsgOpenToDecode(providerContextHandle, dataLen, os);
    }

    /**
     * Creates a new decoder that stops as soon as the recipient information is decoded.
     * For the instantiated decoder you have to call update(), not feed().
     */
    LLMsgCipherDecoder(int dataLen) {
        super();
        // No provider context or certificate is given here, so both handles stay 0 when passed to
        // decodeRecipient.
        messageHandle = CryptMsgOpenToDecode(dataLen);
        stopOnRecipientInfo = true;
    }

    /**
     * @throws RecipientInfoDecoded if only recipient information is needed.
     *         Works with instances created by LLMsgCipherDecoder(int dataLen) only.
     */
    protected void update(byte[] buf, int offs, int len, boolean lastBlock) {
        super.update(buf, offs, len, lastBlock);
        if (!recipientDecoded) {
            recipientDecoded =
                decodeRecipient(messageHandle, providerContextHandle, ourCertHandle);
            if (stopOnRecipientInfo && recipientDecoded) {
                // This exception leaves feed() early, so callers must catch it and still call
                // close() on the handle.
                throw new RecipientInfoDecoded();
            }
        }
    }

    private static native int CryptMsgOpenToDecode(int providerContextHandle, int dataLen,
            OutputStream os);

    private static native int CryptMsgOpenToDecode(int dataLen);

    private static native boolean decodeRecipient(int msgHandle, int providerContextHandle,
            int ourCertHandle);

}
