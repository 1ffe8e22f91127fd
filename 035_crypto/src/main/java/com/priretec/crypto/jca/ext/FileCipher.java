/*
 * Finds a FileCipherSpi among the installed Security providers by the property
 * "FileCipher.<format>", following one "Alg.Alias.FileCipher.<format>" redirection, and wraps it.
 * Callers initialise it with a mode and a private key, then transform files or streams for one or
 * several public keys, and finally dispose it. Transform refuses to run before init or after
 * dispose. setCipherAlgorithm and isFileCrypted are forwarded without that check.
 */
package com.priretec.crypto.jca.ext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import ru.priretec.clf.Log;

public final class FileCipher {
	
	private static final Log LOGGER = Log.getLogger(FileCipher.class.getName());

	/**
	 * Passed unchanged to engineInit; the wrapper itself never interprets the mode.
	 */
	public static final int	ENCRYPT_MODE	= 1;
	public static final int	DECRYPT_MODE	= 2;

	private FileCipherSpi engine;
	private Provider provider;
	private String format;
	
	/**
	 * Set by init and cleared by dispose. It guards the four transform methods and makes dispose
	 * do nothing when not initialised.
	 */
	private boolean isInitialized;
	
	/**
	 * Creates a FileCipher object.
	 * 
	 * @param engine
	 *            the delegate
	 * @param provider
	 *            the provider
	 * @param format
	 *            the format
	 */
	private FileCipher(FileCipherSpi engine, Provider provider, String format) {
		this.engine = engine;
		this.provider = provider;
		this.format = format;
	}

	/**
	 * Example: if the provider maps Alg.Alias.FileCipher.A to B, the class comes from FileCipher.B
	 * and FileCipher.A is ignored. An alias whose target has no entry yields null. Only one level
	 * of aliasing is followed. The class is loaded through the provider's own class loader, or
	 * through Class.forName when that loader is null.
	 */
	private static FileCipherSpi loadSpi(Provider spiProvider, String spiFormat) throws Exception {
		String className = spiProvider.getProperty("Alg.Alias.FileCipher." + spiFormat);
		className = className == null ? spiProvider.getProperty("FileCipher." + spiFormat) 
				: spiProvider.getProperty("FileCipher." + className);

		FileCipherSpi result = null;

		if (className != null) {
			ClassLoader loader = spiProvider.getClass().getClassLoader();
			Class<?> implClass = loader != null ? loader.loadClass(className) : Class.forName(className);
			result = (FileCipherSpi) implClass.newInstance();
		}
		
		return result;
	}

	/**
	 * Получить FileCipher SPI реализацию.
	 * <br/>Используются провайдеры из <tt>Security</tt>.
	 * @param spiFormat формат
	 * @return the {@link FileCipher}
	 * @throws NoSuchAlgorithmException if algorithm is not found
	 */
	public static final FileCipher getInstance(String spiFormat) throws NoSuchAlgorithmException {

		Provider[] providers = Security.getProviders();

		if (providers == null || providers.length == 0)
			throw new NoSuchAlgorithmException("Нет установленных провайдеров!");

		// The first provider in preference order that yields an spi wins. getFileCipher turns load
		// failures into null, so a provider with a broken class is logged and skipped rather than
		// ending the search.
		for (int i = 0; i < providers.length; i++) {
			FileCipher result = getFileCipher(providers[i], spiFormat);
			if (result != null)
				return result;
		}

		throw new NoSuchAlgorithmException("Алгоритм не найден. [" + "FileCipher." + spiFormat + ']');
	}

	/**
	 * Any Exception from lookup, loading or instantiation is logged at info level and reported as
	 * null, which callers treat as not supplied by this provider.
	 */
	private static FileCipher getFileCipher(Provider spiProvider, String spiFormat) {
		FileCipher result = null;
		
		try {
			FileCipherSpi spi = loadSpi(spiProvider, spiFormat);
			if (spi != null) {
				result = new FileCipher(spi, spiProvider, spiFormat);
			}
		} 
		catch (Exception ignore) {
			LOGGER.info(ignore.toString());
		}
		
		return result;
	}

	/**
	 * Получить FileCipher SPI реализацию провайдера <tt>providerName</tt>.
	 * <br/>Используются провайдеры из <tt>Security</tt>.
	 * @param spiFormat the format
	 * @param providerName the provider name
	 * @return the {@link FileCipher}
	 * @throws NoSuchProviderException if no provider of providerName is found
	 * @throws NoSuchAlgorithmException if algorithm is not found
	 */
	public static final FileCipher getInstance(String spiFormat, String providerName)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (providerName == null)
			throw new NoSuchProviderException("Не определено имя провайдера. [" + "FileCipher." + spiFormat + ']');

		Provider p = Security.getProvider(providerName);

		if (p == null)
			throw new NoSuchProviderException("Провайдер не найден. [" + providerName + ']');

		FileCipher result = getFileCipher(p, spiFormat);

		if (result != null) {
			return result;
		}

		throw new NoSuchAlgorithmException("Алгоритм не найден. [" + "FileCipher." + spiFormat + ']');
	}

	public final Provider getProvider() {
		return provider;
	}

	public final String getFormat() {
		return format;
	}

	public final void setCipherAlgorithm(String alg) throws NoSuchAlgorithmException {
		engine.engineSetCipherAlgorithm(alg);
	}

	public final void init(int opmode, PrivateKey key) throws KeyException {
		SecureRandom random;
		try {
			// Some installed provider must register DefaultRandom. If none does, this method
			// throws InternalError rather than a KeyException, before the engine is touched.
			random = SecureRandom.getInstance("DefaultRandom");
		} catch (NoSuchAlgorithmException ex) {
			throw (InternalError) new InternalError("Unable to init SecureRandom").initCause(ex);
		}
		init(opmode, key, random);
	}

	/**
	 * The flag is set only after engineInit returns, so a failing init leaves the flag as it was.
	 */
	public final void init(int opmode, PrivateKey key, SecureRandom random) throws KeyException {
		engine.engineInit(opmode, key, random);
		isInitialized = true;
	}
	
	/**
	 * Calling it twice, or before init, does nothing. After it, transform throws until init runs
	 * again.
	 */
	public final void dispose() throws KeyException {
		if(isInitialized) {
			engine.engineDispose();
			isInitialized = false;
		}
	}

	/**
	 * The four transform methods differ only in what they hand the spi. Each checks the flag first
	 * and throws IllegalStateException when init has not run.
	 */
	public final void transform(File in, File out, PublicKey pubkey) throws IOException, IllegalStateException, InvalidKeyException {
		if (!isInitialized)
			throw new IllegalStateException("FileCipher not initialized!");
		engine.engineTransform(in, out, pubkey);
	}

	public final void transform(File in, File out, PublicKey[] pubkeys) throws IOException, IllegalStateException, InvalidKeyException {
		if (!isInitialized)
			throw new IllegalStateException("FileCipher not initialized!");
		engine.engineTransform(in, out, pubkeys);
	}

	public void transform(InputStream in, OutputStream out, PublicKey pubkey) throws IOException, InvalidKeyException {
		if (!isInitialized)
			throw new IllegalStateException("FileCipher not initialized!");
		engine.engineTransform(in, out, pubkey);
	}

	public void transform(InputStream in, OutputStream out, PublicKey[] pubkeys) throws IOException, InvalidKeyException {
		if (!isInitialized)
			throw new IllegalStateException("FileCipher not initialized!");
		engine.engineTransform(in, out, pubkeys);
	}

	/**
	 * Not gated by initialisation, so it can be called straight after getInstance.
	 */
	public final boolean isFileCrypted(File file) throws IOException {
		return engine.engineIsFileCrypted(file);
	}
	
}
