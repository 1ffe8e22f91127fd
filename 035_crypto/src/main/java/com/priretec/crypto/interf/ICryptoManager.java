/*
 * Entry point that supplies the signature and file-cipher objects and has its own close.
 */
package com.priretec.crypto.interf;

public interface ICryptoManager {
    ISignature getSignature() throws ECryptoSystemError;

    IFileCipher getFileCipher() throws ECryptoSystemError;

    void close() throws ECryptoSystemError;
}
