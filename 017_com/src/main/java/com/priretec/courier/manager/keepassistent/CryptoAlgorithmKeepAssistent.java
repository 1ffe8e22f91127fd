/*
 * Keeps crypto algorithm documents with the default persistence; only the Algorithm class itself
 * is reported as not savable.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.crypto.Algorithm;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.util.DefaultKeepAssistent;

/**
 * Keep Assistant для дакументов {@link CryptoAlgorithm}.
 */
public class CryptoAlgorithmKeepAssistent extends DefaultKeepAssistent<CryptoAlgorithm> {

	@Override
	public boolean canBeSaved(Class<?> type) {
		// Class equality is exact, so a subclass of Algorithm still returns true.
		return ! type.equals(Algorithm.class);
	}
}
