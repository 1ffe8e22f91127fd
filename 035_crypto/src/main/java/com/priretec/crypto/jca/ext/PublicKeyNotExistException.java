package com.priretec.crypto.jca.ext;

import java.security.spec.InvalidKeySpecException;

/**
 * <br>
 * Объект исключительной ситуации, связанный с отсутствием открытого ключа для определенной закрытой части ключа.
 * 
 */
public class PublicKeyNotExistException extends InvalidKeySpecException {

	private static final long serialVersionUID = 8791093322489932681L;

	public PublicKeyNotExistException() {
		this("Открытый ключ не существует!");
	}

	public PublicKeyNotExistException(String msg) {
		super(msg);
	}

}
