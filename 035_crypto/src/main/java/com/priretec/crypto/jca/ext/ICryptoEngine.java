/*
 * Declares five operations, each returning an ICryptoResult and taking no arguments.
 */
package com.priretec.crypto.jca.ext;

public interface ICryptoEngine {
	ICryptoResult sign();
	ICryptoResult checkSign();
	ICryptoResult checkAllSign();
	ICryptoResult encrypt();
	ICryptoResult decrypt();
}
