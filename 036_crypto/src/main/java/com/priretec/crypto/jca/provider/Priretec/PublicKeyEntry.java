/*
 * Entry holding only a public key: it has no private encoding, getPrivateKey returns null for any
 * password, and it is written as the common attributes followed by the public key block.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class PublicKeyEntry extends KeyEntry {

	int getType() {
		return PUBLIC_TYPE;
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
		
		writePublicKey(dos);
		
	}
}
