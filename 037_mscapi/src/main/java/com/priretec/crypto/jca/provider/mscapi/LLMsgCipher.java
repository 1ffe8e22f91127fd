package com.priretec.crypto.jca.provider.mscapi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Low-level message cipher working on top of MS Crypto API message handles.
 */
abstract class LLMsgCipher {

    /**
     * Native message handle owned by this object; 0 means no handle is open or it has already been
     * closed.
     */
    protected int messageHandle;

    static final int BUF_SIZE = 4096; // 4 Kb

    protected LLMsgCipher() {
        super();
    }

    /**
     * Close message handle at MS Crypto API level and free resources
     */
    public void close() {
        // The zero check lets close() be called more than once without releasing the same native
        // handle twice.
        if (messageHandle != 0) {
            CryptMsgClose(messageHandle);
            messageHandle = 0;
        }
    }

    /**
     * Feeds the cipher with data read in the input stream.
     * The last read block is passed to the cipher marked as the final one.
     * 
     * @param is the input stream to read in and pass data to the cipher.
     * @throws IOException if there is reading/writing error at the Java I/O level.
     * @throws MSCryptoError if there is any error at the MS Crypto API level.
     */
    public void feed(InputStream is)
            throws IOException {
        // Each block is held back until the next read shows more data follows, so only the real
        // last block is sent with lastBlock true. The two buffers are swapped rather than copied.
        byte[] prevBuf = new byte[BUF_SIZE];
        byte[] nextBuf = new byte[BUF_SIZE];
        boolean first = true;
        int prevLen = 0;
        int nextLen;
        // Reading stops at end of stream (-1) and also on a zero-length read.
        while ((nextLen = is.read(nextBuf)) > 0) {
            if (first) {
                first = false;
            } else {
                update(prevBuf, 0, prevLen, false);
            }
            byte[] tmp = prevBuf;
            prevBuf = nextBuf;
            prevLen = nextLen;
            nextBuf = tmp;
        } // while()
        // An empty stream sends nothing to the message, not even a final block.
        if (!first) {
            update(prevBuf, 0, prevLen, true);
        }
    }

    /**
     * Calls CryptMsgUpdate native function
     * 
     * @see Platform SDK: SMIME, Cryptographic Message Syntax, Cryptographic Message Functions
     */
    protected void update(byte[] buf, int offs, int len, boolean lastBlock) {
        // When called from feed(), lastBlock is true exactly once, for the last non-empty chunk.
        CryptMsgUpdate(messageHandle, buf, offs, len, lastBlock);
    }

    /**
     * Calls CryptMsgClose native function
     * 
     * @see Platform SDK: SMIME, Cryptographic Message Syntax, Cryptographic Message Functions
     */
    private static native void CryptMsgClose(int messageHandle);

    /**
     * Calls CryptMsgUpdate native function
     * 
     * @see Platform SDK: SMIME, Cryptographic Message Syntax, Cryptographic Message Functions
     */
    private static native void CryptMsgUpdate(int messageHandle, byte buf[], int offs, int len,
            boolean lastBlock);

}
