/*
 * Storage assistant for sign algorithms whose canBeSaved returns false for exactly the Algorithm
 * class and true for every other class.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.crypto.Algorithm;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.util.DefaultKeepAssistent;

public class SignAlgorithmKeepAssistent extends DefaultKeepAssistent<SignAlgorithm> {
	public boolean canBeSaved(Class<?> clazz) {
		return !clazz.equals(Algorithm.class);
	}
}
