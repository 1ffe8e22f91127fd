/*
 * Pass-through file cipher: both File transforms copy the input file to the output unchanged
 * through CFile.copyFile and ignore the public keys. Setting the algorithm, init and dispose do
 * nothing, so they may be called in any order or not at all.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.FileCipherSpi;
import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public final class NoneFileCipher implements FileCipherSpi {

	@Override
	public void engineSetCipherAlgorithm(String algName)
			throws NoSuchAlgorithmException {
	}

	@Override
	public void engineInit(int _opmode, PrivateKey privateKey,
			SecureRandom random) throws InvalidKeyException {
	}

	@Override
	public void engineDispose() {
	}

	@Override
	public void engineTransform(File in, File out, PublicKey publicKey)
			throws IOException, InvalidKeyException {
		CFile.copyFile(in, out);
	}

	@Override
	public void engineTransform(File inFile, File outFile, PublicKey[] publicKeys)
			throws IOException, InvalidKeyException {
		CFile.copyFile(inFile, outFile);
	}

	@Override
	public boolean engineIsFileCrypted(File file) throws IOException {
		// Every file is reported as encrypted without being opened, whatever its content.
		return true;
	}

	@Override
	public void engineTransform(InputStream in, OutputStream out, PublicKey pubkey)
			throws IOException, InvalidKeyException {
		// Stream input always fails with IOException here; only the File overloads produce output.
		throw new IOException("Not implemented yet!");
	}

	@Override
	public void engineTransform(InputStream in, OutputStream out, PublicKey[] pubkeys)
			throws IOException, InvalidKeyException {
		throw new IOException("Not implemented yet!");
	}
}
