/*
 * Contract for a message signer: input bytes are passed in through update, then signed with a hash
 * algorithm and certificate, or a message is verified or validated, and release disposes of the
 * signer.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.SignatureBlockItem;

public interface IMSMsgSign {
    void update(final byte input);

    void update(final byte[] input, int offset, int len);

    byte[] sign(MSCryptoAlg hashAlg, MSCertificate signCert);

    boolean verify(byte[] message, MSCertificate verifyCert);

    SignatureBlockItem validate(byte[] msg, int[] sizes);

    void release();
}
