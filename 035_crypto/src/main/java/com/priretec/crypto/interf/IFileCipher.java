/*
 * Contract for file encryption and decryption: an init method with a key or key alias prepares the
 * object before transform is used; isCiphered and getSenderID inspect a given file.
 */
package com.priretec.crypto.interf;

import java.io.File;

public interface IFileCipher {
    void initCipher(String key) throws ECryptoSystemError;

    void initDecipher(String keyAlias) throws ECryptoSystemError;

    /**
     * Writes the result for aSourceFile into aDestFile; aReceiverName is passed through to the
     * implementation.
     */
    void transform(File aSourceFile, File aDestFile, String aReceiverName)
            throws ECryptoSystemError;

    boolean isCiphered(File aFile) throws ECryptoSystemError;

    String getSenderID(File aEncryptedFile) throws ECryptoSystemError;

    void close() throws ECryptoSystemError;
}
