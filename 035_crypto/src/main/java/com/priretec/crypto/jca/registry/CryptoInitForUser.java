/*
 * Variant startup step that only applies security properties from the file named by
 * UserCryptoConfig, without loading providers.
 */
package com.priretec.crypto.jca.registry;

import com.priretec.util.ConfigProp;

public class CryptoInitForUser extends CryptoInit {

	private static final int TOTAL_STAGES = 1;
	
	public static final String KEY_USER_CRYPTO_CONFIG = "UserCryptoConfig";
	
	public CryptoInitForUser(ConfigProp prop) {
		super(prop);
	};
	
	public int totalStages() {
		return TOTAL_STAGES;
	};
	
	public void execute() throws Exception {
		
		nextStage("Загрузка систем криптографии для пользователя...", 0);
		
		// With a null default, nothing is applied when the property is unset.
		setCryptoProperties(KEY_USER_CRYPTO_CONFIG, null);
		
	};

};
