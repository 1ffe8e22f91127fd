/*
 * Service interface that FileCipher instantiates from provider properties and then drives.
 * engineInit takes a mode and private key and must run before any engineTransform, and
 * engineDispose releases that state. The wrapper passes algorithm selection and the encrypted-file
 * check through at any time, whether or not it is initialised.
 */
package com.priretec.crypto.jca.ext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public interface FileCipherSpi {
	
	void engineSetCipherAlgorithm(String alg) throws NoSuchAlgorithmException;
	
	void engineInit(int opmode, PrivateKey key, SecureRandom random) throws KeyException;
	
	void engineDispose() throws KeyException;

	void engineTransform(File in, File out, PublicKey pubkey) throws IOException, InvalidKeyException;

	void engineTransform(File in, File out, PublicKey[] pubkeys) throws IOException, InvalidKeyException;

	void engineTransform(InputStream in, OutputStream out, PublicKey pubkey) throws IOException, InvalidKeyException;

	void engineTransform(InputStream in, OutputStream out, PublicKey[] pubkeys) throws IOException, InvalidKeyException;

	boolean engineIsFileCrypted(File file) throws IOException;
	
}
