package com.priretec.crypto.jca.provider.Priretec;

import java.security.SecureRandomSpi;

final public class IntelRandom extends SecureRandomSpi {

	static {
		try {
			System.loadLibrary("jisecdrv");
		} catch(UnsatisfiedLinkError ul) {
		}
	}
	
	static boolean isAvailable() {
		try {
			return (getRandomBytes(new byte[4])==0);
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * The given seed is ignored.
	 */	
	protected void engineSetSeed(byte[] seed) {

	}
	
	/**
	 * Fills the given array with random bytes from the native generator. 
	 */	
	protected void engineNextBytes(byte[] bytes) {
		int res = getRandomBytes(bytes);
		if(res!=0) 
			throw new RuntimeException("Ошибка формирования случайного числа: "+ getMessage(res));
	}

	/**
	 * Returns the given number of seed bytes taken from the native generator.  
	 */	
	protected byte[] engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		engineNextBytes(seed);
		return seed;
	}
	
	private static native int getRandomBytes(byte[] randomBytes);
	
	private static native String getMessage(int code);
}
