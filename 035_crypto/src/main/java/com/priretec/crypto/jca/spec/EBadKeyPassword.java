package com.priretec.crypto.jca.spec;

import java.security.spec.InvalidKeySpecException;

/**
 * Thrown for a wrong private key password. The no-argument form supplies a fixed Russian message.
 */
public class EBadKeyPassword extends InvalidKeySpecException {
		
	public EBadKeyPassword() {
		super("Не правильный пароль доступа к ключу");
	}

	public EBadKeyPassword(String message) {
		super(message);
	}

}
