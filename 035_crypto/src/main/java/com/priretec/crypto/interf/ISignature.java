/*
 * Signing and verification contract: initSign or initVerify prepares the object, sign returns
 * signature bytes, and verify returns an array of SignatureInfo results.
 */
package com.priretec.crypto.interf;

public interface ISignature {
    void initSign(String key) throws ECryptoSystemError;

    void initVerify() throws ECryptoSystemError;

    byte[] sign(byte[] bs) throws ECryptoSystemError;

    byte[] sign(byte[] bs, byte[] key) throws ECryptoSystemError;

    SignatureInfo[] verify(byte[] aData, byte[] aSignData) throws ECryptoSystemError;

    void close() throws ECryptoSystemError;
}
