/*
 * Signing key store whose only addition is reading the store file name from the
 * Priretec.PublicKey.SignStoreFileName security property.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.security.Security;

public final class ExtendedPriretecSignKeyStore extends ExtendedPriretecKeyStore {

	public String getStoreFileName() {		
		return Security.getProperty("Priretec.PublicKey.SignStoreFileName");
	}

}
