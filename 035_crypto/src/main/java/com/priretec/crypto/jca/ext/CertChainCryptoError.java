/*
 * Unchecked exception with a message, so certificate-chain failures need not be declared by
 * callers.
 */
package com.priretec.crypto.jca.ext;

public class CertChainCryptoError extends RuntimeException {

    private static final long serialVersionUID = -2120644096503608324L;

    public CertChainCryptoError(String message){
        super(message);
    }
}
