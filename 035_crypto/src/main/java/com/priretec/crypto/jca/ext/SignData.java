/*
 * Holds a private copy of one signature byte range; getSign exposes that array itself, and
 * validate hands it, with the data, to the context.
 */
package com.priretec.crypto.jca.ext;

/**
 * <br>
 * Класс, представляющий собой подпись.
 * 
 */
public final class SignData {

	private byte[] sign;

	SignData(byte[] data, int off, int len) {
		sign = new byte[len];
		System.arraycopy(data, off, sign, 0, len);
	}

	public int getLength() {
		return sign.length;
	}

	public byte[] getSign() {
		return sign;
	}

	SignatureBlockItem validate(byte[] contextToValidate, AbstractSignContext context) {
		return context.validate(contextToValidate, getSign());
	}

}
