/*
 * Checked exception with only a message, declared by the signature, file-cipher and manager
 * interfaces.
 */
package com.priretec.crypto.interf;

public class ECryptoSystemError extends Exception{
    public ECryptoSystemError(String msg) {
        super(msg);
    }
}
