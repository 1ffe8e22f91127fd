/*
 * Checked exception for incompatible signature algorithms; the no-argument constructor supplies a
 * fixed default message.
 */
package com.priretec.courier.doc.sign;

/**
 * Исключение: несовместимые форматы подписи.
 */
public class EIncompatibleSignAlgorithms extends Exception {
	
	public EIncompatibleSignAlgorithms() {
		this("Несовместимые алгоритмы подписей");
	}
	
	public EIncompatibleSignAlgorithms(String msg) {
		super(msg);
	}

}
