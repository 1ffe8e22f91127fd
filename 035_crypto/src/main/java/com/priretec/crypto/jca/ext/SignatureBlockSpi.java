/*
 * Engine contract behind SignatureBlock: SignatureBlock calls an engineInit method before
 * recording its mode, reaches engineSign or engineVerify only after the matching init, and calls
 * engineUpdate after either init.
 */
package com.priretec.crypto.jca.ext;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * <br>
 * Интерфейс, описывающий алгоритм защиты информации с использованием сигнатуры.
 * 
 */
public interface SignatureBlockSpi {

	void engineInitVerify() throws KeyException;

	void engineInitSign(PrivateKey privateKey) throws KeyException;

	void engineInitSign(PrivateKey privateKey, SecureRandom random) throws KeyException;

	byte[] engineSign(byte[] context) throws SignatureException;

	SignatureBlockItem[] engineVerify(byte[] context) throws SignatureException;

	void engineUpdate(byte b) throws SignatureException;

	void engineUpdate(byte[] b, int off, int len) throws SignatureException;

}
