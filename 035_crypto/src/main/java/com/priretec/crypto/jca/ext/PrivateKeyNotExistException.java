package com.priretec.crypto.jca.ext;

import java.security.spec.InvalidKeySpecException;

/**
 * <br>
 * Объект исключительной ситуации, связанный с отсутствием закрытого ключа для определенной открытой части ключа.
 * 
 */
public class PrivateKeyNotExistException extends InvalidKeySpecException {

	private static final long serialVersionUID = 8791093322489932681L;

	public PrivateKeyNotExistException() {
		this("Закрытый ключ не существует!");
	}

	public PrivateKeyNotExistException(String msg) {
		super(msg);
	}

}
