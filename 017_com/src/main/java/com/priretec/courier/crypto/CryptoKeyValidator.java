package com.priretec.courier.crypto;

import com.priretec.courier.doc.User;

import java.util.List;

/**
 *   Подсчитывает для текущего пользователя число заблокированных,
 *   еще не действующих и заканчивающих действие ключей.
 */

public class CryptoKeyValidator {

	public static final int IS_LOCKED  = 0;		// Локированный ключ
	public static final int NO_BEGINING = 1;	// Ключ еще не действует
	public static final int BE_FINISHED = 2;	// Срок действия ключа уже закончился
	
	/**
	 * Indexed by IS_LOCKED, NO_BEGINING and BE_FINISHED (0..2). These numbers differ from
	 * CryptoKeyInfo's constants of the same names.
	 */
	private int[] counters;
	
	public CryptoKeyValidator() {
		counters = new int[3];
	}
	
	/**
	 * Each counter is overwritten with the sum over encryption and signing keys. A failed query
	 * counts as zero, since the engine only logs errors.
	 */
	public void execute() {
		User user = User.getCurrentUser();
		CryptoEngine engine = CryptoEngine.getEngineFor( user );
		
		List list = null;
		// -- IS_LOCKED --------------------------------------------------------------
		list = engine.getLocketCryptoKeysId();		// Ключи шифрования:
		counters[IS_LOCKED]	 = list.size();

		list = engine.getLocketSignKeysId();		// Ключи подписи:
		counters[IS_LOCKED] += list.size();
		
		// - NO_BEGINING -----------------------------------------------------
		list = engine.getNoBeginCryptoKeysId();		// Ключи шифрования:
		counters[NO_BEGINING]  = list.size();

		list = engine.getNoBeginSignKeysId();	// Ключи подписи:
		counters[NO_BEGINING] += list.size();
		
		// - BE_FINISHED ------------------------------------------------------
		list = engine.getEndCryptoKeysId();		// Ключи шифрования:
		counters[BE_FINISHED] = list.size();

		list = engine.getEndSignKeysId();		// Ключи подписи:
		counters[BE_FINISHED] += list.size();
	}

	public int[] getResult() {
		// The live array is returned, so later execute() calls change what callers hold.
		return counters;
	}

	public boolean isAllValid() {
		// Also true before execute() runs, since the counters start at zero.
		return counters[IS_LOCKED] + counters[NO_BEGINING] + counters[BE_FINISHED] == 0;
	}

}
