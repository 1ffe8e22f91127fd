/*
 * Startup step that obtains a SecureRandom, preferring the DefaultRandom algorithm, and draws 64
 * bytes from it.
 */
package com.priretec.crypto.jca.registry;

import com.priretec.util.startup.AbstractStint;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class InitSecureRandom extends AbstractStint {

	private static final int TOTAL_STAGES = 1;
	
	public int totalStages() {
		return TOTAL_STAGES;
	}
	
	public void execute() throws Exception {
		
		nextStage("Инициализация датчика случайных чисел...", 0);
		
		SecureRandom random;
		try {
			random = SecureRandom.getInstance("DefaultRandom");
		} catch (NoSuchAlgorithmException ex) {
			// SHA1PRNG is the fallback when no installed provider offers DefaultRandom.
			random = SecureRandom.getInstance("SHA1PRNG");
		}
		byte[] rnd = new byte[64];
		random.nextBytes(rnd);
	}

}
