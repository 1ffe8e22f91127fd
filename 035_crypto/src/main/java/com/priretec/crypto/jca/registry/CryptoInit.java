/*
 * Startup step that copies a crypto config file into JCA security properties and then loads the
 * configured providers. The file name comes from the CryptoConfig property and defaults to
 * Config/crypto.cfg.
 */
package com.priretec.crypto.jca.registry;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.io.IOException;
import java.security.Security;
import java.util.Iterator;
import java.util.Map;

public class CryptoInit extends AbstractStint {
	
	public static final String KEY_CRYPTO_CONFIG = "CryptoConfig";
	public static final String DEFAULT_CRYPTO_CONFIG = "Config/crypto.cfg";
	
	private static final int TOTAL_STAGES = 1;
	
	protected ConfigProp prop;

	public CryptoInit(ConfigProp prop) {
		super();
		this.prop = prop;
	}

	public int totalStages() {
		return TOTAL_STAGES;
	}
	
	public void execute() throws Exception {
		
		nextStage("Загрузка систем криптографии...", 0);
		
		// Properties are applied before providers load, so they are already in place when the
		// providers are built.
		setCryptoProperties(KEY_CRYPTO_CONFIG, DEFAULT_CRYPTO_CONFIG);
		
		ProviderInfo.loadProviders(prop);

	}

	protected void setCryptoProperties(String propertyName, String defaultCryptoConfig) {
		String fileName = prop.getProperty(propertyName, defaultCryptoConfig);
		// A null or empty name skips loading; a read failure ends the JVM with status 102.
		if (fileName!=null && fileName.length()!=0) {
			try {
				ConfigProp cfg = new ConfigProp();
				cfg.load(fileName);
				for (Iterator<Map.Entry<Object,Object>> it = cfg.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<Object, Object> entry = it.next();
					// Every key and value must be a String or the cast throws.
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					Security.setProperty(key, value);
				};
			} catch (IOException ex) {
				error("Ошибка чтения файла конфигурации криптографии");
				System.exit(102);
			};
		};
	};

};
