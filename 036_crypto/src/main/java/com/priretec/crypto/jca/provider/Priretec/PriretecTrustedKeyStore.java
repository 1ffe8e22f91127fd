package com.priretec.crypto.jca.provider.Priretec;

import java.security.Security;

/**
 * Store of the trusted (certification centre) certificates that PriretecCertificateValidator
 * checks signers against.
 */
public final class PriretecTrustedKeyStore extends ExtendedPriretecKeyStore {

	public String getStoreFileName() {		
		return Security.getProperty("Priretec.PublicKey.TrustedStoreFileName");
	}

}
