package com.priretec.courier.crypto;

import com.priretec.util.Msg;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.Map;

import ru.priretec.clf.Log;

/** Хранилище ключей.
 *  Экземпляры KeyStore кешируются по типу хранилища.
 */
public class KeyStoreFactory {
	private static final Log LOGGER = Log.getLogger(KeyStoreFactory.class.getName());
	private static KeyStoreFactory instance;
	
	public static final KeyStoreFactory getInstance() {
		if (instance == null) {
			instance = new KeyStoreFactory();
		}
		return instance;
	}
	
	/**
	 * Key is the keystore type string. The instances are shared by every caller asking for that
	 * type.
	 */
	private final Map loadedKeyStore = new HashMap(2);
	
	private KeyStoreFactory(){
	}
	
	/** Получить хранилище ключей. Есть кеширование
	 * @param publicKS Идентификатор хранилища открытых ключей. (например, "SUN")
	 * @param storePass пин-код доступа в хранилище 
	 * @return иницилизированное хранилище
	 */
	public KeyStore getKeyStore(String publicKS, char[] storePass) throws Exception {
		// A null or empty type falls back to the platform default type, which then also serves as
		// the cache key.
		boolean isOurKS = publicKS != null && publicKS.length() != 0;
		String ksType = isOurKS ? publicKS : KeyStore.getDefaultType();
		KeyStore keyStore = (KeyStore) loadedKeyStore.get(ksType);
		if (keyStore == null) {
			LOGGER.info("Хранилище типа: " + ksType);
			keyStore = KeyStore.getInstance(ksType);
			loadedKeyStore.put(ksType, keyStore);
			LOGGER.info("Запомнили хранилище");
		}
		LOGGER.info("Пытаемся загрузить ключи...");
		// Runs on every call, cached or not, with the given PIN. With no input stream, what gets
		// loaded is up to the provider.
		keyStore.load(null, storePass);
		LOGGER.info("Загрузили ключи");
		return keyStore;
	}
	
	/** Проверяет, что хранилище указанного типа может быть создано.
	 * @param publicKS Идентификатор хранилища открытых ключей. (например, "SUN")
	 * @return true, если тип хранилища корректен
	 */
	public boolean isValidKeyStore(String publicKS) {
		boolean result = true;
		try {
			// This only checks that a provider exists for the type. The instance is discarded and
			// never cached.
			KeyStore.getInstance(publicKS);
		} catch (KeyStoreException ex) {
			result = false;
			String msg = "Invalid KeyStore: '" + ex + '\'';
			Msg.message(Msg.DEBUG, msg);
		}
		return result;
	}
}
