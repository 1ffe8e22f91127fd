/*
 * Wraps a provider-supplied PKCSUtilSpi engine that extracts content from PKCS structures, located
 * through java.security provider properties. getInstance walks the installed providers (or one
 * named provider), getPKCSUtil asks loadSpi for an engine and turns any loading failure into a
 * logged null, and the first non-null engine is wrapped. getContent and release forward straight
 * to that engine, and no state is kept between the calls.
 */
package com.priretec.crypto.jca.ext;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import ru.priretec.clf.Log;

/**
 * <br>
 * Класс для чтения общих данных из структуры PKCS.
 * 
 */
@SuppressWarnings("restriction")
public class PKCSUtil {

	private static final Log LOGGER = Log.getLogger("com.priretec.crypto.jca.ext.PKCSUtil");

	private PKCSUtilSpi engine;
	private Provider provider;
	private String algorithm;

	private PKCSUtil(PKCSUtilSpi engine, Provider provider, String algorithm) {
		this.engine = engine;
		this.provider = provider;
		this.algorithm = algorithm;
	}

	/**
	 * An alias is resolved one step only: if Alg.Alias.PKCSUtil.X maps to Y, the class name is
	 * read from PKCSUtil.Y. An alias to an unmapped name yields null, and the provider is treated
	 * as lacking the algorithm. The class must have an accessible no-argument constructor.
	 */
	private static PKCSUtilSpi loadSpi(Provider provider, String algorithm) throws Exception {
		// Определяем имя класса по алиасу или по прямой ассоциации PKCSUtil.<алгоритм>
		String className = provider.getProperty("Alg.Alias.PKCSUtil." + algorithm);
		if (className == null) {
			className = provider.getProperty("PKCSUtil." + algorithm);
		} else {
			className = provider.getProperty("PKCSUtil." + className);
		}
		PKCSUtilSpi spi = null;
		if (className != null) {
			// Prefers the provider's own class loader; a null loader falls back to Class.forName.
			ClassLoader cl = provider.getClass().getClassLoader();
			Class<?> implClass = (cl != null ? cl.loadClass(className) : Class.forName(className));
			spi = (PKCSUtilSpi) implClass.newInstance();
		}
		return spi;
	}

	private static PKCSUtil getPKCSUtil(Provider provider, String algorithm) {
		PKCSUtil obj = null;
		try {
			PKCSUtilSpi spi = PKCSUtil.loadSpi(provider, algorithm);
			if (spi != null) {
				obj = new PKCSUtil(spi, provider, algorithm);
			}
		} catch (LinkageError le) {
			LOGGER.info(le.toString());
		} catch (Exception e) {
			LOGGER.info(e.toString());
		}
		return obj;
	}

	public static final PKCSUtil getInstance(String algorithm) throws NoSuchAlgorithmException {
		Provider[] providers = Security.getProviders();
		if (providers == null || providers.length == 0)
			throw new NoSuchAlgorithmException("Нет установленных провайдеров!");
		// Providers are tried in Security preference order, and the first one that yields an
		// engine wins.
		for (int i = 0; i < providers.length; i++) {
			PKCSUtil obj = getPKCSUtil(providers[i], algorithm);
			if (obj != null)
				return obj;
		}
		throw new NoSuchAlgorithmException("Алгоритм не найден. [PKCSUtil." + algorithm + ']');
	}

	public static final PKCSUtil getInstance(String algorithm, String provider) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		if (provider == null)
			throw new NoSuchProviderException("Не определено имя провайдера. [PKCSUtil." + algorithm + ']');
		Provider p = Security.getProvider(provider);
		if (p == null)
			throw new NoSuchProviderException("Провайдер не найден. [" + provider + ']');
		PKCSUtil obj = getPKCSUtil(p, algorithm);
		if (obj != null)
			return obj;
		throw new NoSuchAlgorithmException("Алгоритм не найден. [PKCSUtil." + algorithm + ']');
	}

	public final Provider getProvider() {
		return provider;
	}

	public final String getAlgorithm() {
		return algorithm;
	}

	public final byte[] getContent(byte[] content) throws Exception {
		return engine.getContent(content);
	}

	public final void release() {
		engine.release();
	}

}
