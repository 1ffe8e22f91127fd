/*
 * Entry holding a password-protected private key with its public key; writeKeyEntry emits the
 * common attributes, the length-prefixed protected key, then the public key block, the order
 * createPrivateKeyEntry reads back.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

class PrivateKeyEntry extends KeyEntry {

	byte[] protectedPrivKey;

	int getType() {
		return PRIVATE_TYPE;
	}

	byte[] getPrivateKeyEncoded() {
		return protectedPrivKey;
	}
	
	void writeKeyEntry(DataOutputStream dos, String alias, int xVersion)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		
		writeCommonAttributes(dos, alias);
		
		dos.writeInt(protectedPrivKey.length);
		dos.write(protectedPrivKey);
		
		writePublicKey(dos);
	}
}
