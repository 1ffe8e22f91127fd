/*
 * Cipher key store that reads its file name from the Priretec.PublicKey.CipherStoreFileName
 * security property. For any alias it returns a new X509CertificateImpl built from that alias,
 * without consulting stored entries.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.X509CertificateImpl;

import java.security.Security;
import java.security.cert.Certificate;

public final class ExtendedPriretecCipherKeyStore extends ExtendedPriretecKeyStore {

	public String getStoreFileName() {		
		return Security.getProperty("Priretec.PublicKey.CipherStoreFileName");
	}
	
    public Certificate engineGetCertificate(String alias) {
        return new X509CertificateImpl(alias); 
	}

}
