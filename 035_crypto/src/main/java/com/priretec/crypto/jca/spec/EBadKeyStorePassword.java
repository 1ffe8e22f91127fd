/*
 * Checked key-spec exception for a wrong key store password. The no-argument form supplies a fixed
 * Russian message.
 */
package com.priretec.crypto.jca.spec;

import java.security.spec.InvalidKeySpecException;

public class EBadKeyStorePassword extends InvalidKeySpecException {
		
	public EBadKeyStorePassword() {
		super("Не правильный пароль доступа к хранилищу ключей");
	}

	
	public EBadKeyStorePassword(String message) {
		super(message);
	}

}
