/*
 * Entry for a trusted certificate chain with no private key: getPrivateKey returns null without
 * looking at the password, and writing emits the common attributes followed by the chain from the
 * inherited writeCertificateChain.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class TrustedCertificateEntry extends AbstractCertificateEntry {
	
	int getType() {
		return CERTIFICATE_TYPE;
	}
	
	byte[] getPrivateKeyEncoded() {
		return null;
	}
	
	Key getPrivateKey(char[] password) {
		return null;
	}

	void writeKeyEntry(DataOutputStream dos, String alias, int xVersion)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		
		writeCommonAttributes(dos, alias);
		
		writeCertificateChain(dos);
	}
}
