/*
 * Supplies SecureRandom output by delegating every engine call to one SecureRandom chosen once at
 * construction.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * The program's default random source: the hardware generator when the provider registered it,
 * otherwise SHA1PRNG.
 */
public final class DefaultRandom extends SecureRandomSpi {

	private static final long serialVersionUID = 1L;

	private final SecureRandom random;

	public DefaultRandom() {
		SecureRandom result;
		// Tries IntelRandom first, falls back to SHA1PRNG, and throws ProviderException when
		// neither is registered.
		try {
			result = SecureRandom.getInstance("IntelRandom");
		} catch (NoSuchAlgorithmException ex) {
			try {
				result = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException ex2) {
				throw new ProviderException(ex2);
			}
		}
		random = result;
	}

	protected void engineSetSeed(byte[] seed) {
		// SecureRandom.setSeed adds to the delegate's seed rather than replacing it.
		random.setSeed(seed);
	}

	protected void engineNextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}

	protected byte[] engineGenerateSeed(int numBytes) {
		return random.generateSeed(numBytes);
	}
}
