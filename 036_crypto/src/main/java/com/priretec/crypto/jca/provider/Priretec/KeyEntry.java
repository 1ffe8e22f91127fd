/*
 * Base for key store entries: this class holds the algorithm name, encoded public key and date
 * that all entries share, and each subclass supplies its type code, its private key bytes and its
 * own write method. Writing starts with writeCommonAttributes and usually goes on with
 * writePublicKey, and KeyEntryFactory reads the same fields back. Private keys are kept as
 * encrypted PKCS #8 bytes and are recovered with a password through KeyProtector.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.asn.pkcs.EncryptedPrivateKeyInfo;
import com.priretec.crypto.jca.ext.KeyProtector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

abstract class KeyEntry {

	/**
	 * Type codes written first by writeCommonAttributes and dispatched on by
	 * KeyEntryFactory.createKeyEntry, so changing a value makes existing stores unreadable.
	 */
	final static int PRIVATE_TYPE = 1;
	final static int PUBLIC_TYPE = 2;
	final static int SIGNING_TYPE = 3;
	final static int CERTIFICATE_TYPE = 4;

	String alg;
	byte[] pubKey;
	/**
	 * Must be set before writing, because writeCommonAttributes stores it as epoch milliseconds.
	 */
	Date date;
	
	abstract int getType();

	String getAlgorithm() {
		return alg;
	}

	byte[] getPublicKeyEncoded() {
		return pubKey;
	}

	abstract byte[] getPrivateKeyEncoded();

	abstract void writeKeyEntry(DataOutputStream dos, String alias, int xVersion)
			throws IOException, NoSuchAlgorithmException, CertificateException;

	void writeCommonAttributes(DataOutputStream dos, String alias) throws IOException {
		dos.writeInt(getType());
		dos.writeUTF(alias);
		dos.writeLong(date.getTime());
	}

	void writePublicKey(DataOutputStream dos) throws IOException {
		// Public key block layout is an int length, the raw bytes, then the algorithm name, and
		// the factory reads it back in this order.
		if (pubKey == null)
			throw new IOException("Нет открытого ключа");
		
		dos.writeInt(pubKey.length);
		dos.write(pubKey);
		dos.writeUTF(alg);
	}

	Key getPrivateKey(char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		EncryptedPrivateKeyInfo encrInfo;
		
		try {
			// Stored bytes that don't parse as an encrypted PKCS #8 structure are reported as
			// unrecoverable, not as an I/O error.
			encrInfo = new EncryptedPrivateKeyInfo(getPrivateKeyEncoded());
		} catch (IOException ioe) {
			throw new UnrecoverableKeyException("Закрытый ключ сохранен не в стандарте PKCS #8");
		}
	
		KeyProtector keyProtector = new KeyProtector(password);
		Key result = null;
		
		// The finally block disposes the protector whether recovery succeeds or throws.
		try {
			result = keyProtector.recover(encrInfo);
		} finally {
			keyProtector.dispose();
		}

		return result;
	}


	/**
	 * Gets the public key from this entry.
	 * 
	 * @return the public key, or null if no alg was specified at
	 *         entry construction time
	 */
	PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Decodes again on every call and caches nothing; if no KeyFactory exists for alg,
		// NoSuchAlgorithmException propagates.
		PublicKey result = null;

		if (getAlgorithm() != null) {
			
			KeyFactory keyFac = KeyFactory.getInstance(getAlgorithm());
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(getPublicKeyEncoded());
			result = keyFac.generatePublic(x509KeySpec);
		}
		return result;
	}
}
