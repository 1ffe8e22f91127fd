package com.priretec.crypto.jca.ext;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;

import ru.priretec.clf.Log;

/**
 * Механизм использования криптографических функций.
 * 
 * Логика работы класса SignatureBlock использует аналогичную от Signature с тем лишь различием, что криптографическая обработка данных происходит лишь
 * после вызова одного из методов sign или verify(вызов метода update можно не применять).
 * 
 * Пример подписи:
 * 
 * <pre>
 * SignatureBlock sb = SignatureBlock.getInstance(alg, prov);
 * sb.initSign(privateKey);
 * byte[] signature = sb.sign(input);
 * </pre>
 * 
 * Пример проверки подписи:
 * 
 * <pre>
 * sb.initVerify();
 * SignatureBlockItem[] items = sb.verify(signature);
 * </pre>
 * 
 */
public final class SignatureBlock {

	private static final Log LOGGER = Log.getLogger(SignatureBlock.class.getName());

	private static final int UNINITIALIZED = 0;
	private static final int SIGN_OPTION = 1;
	private static final int VERIFY_OPTION = 2;

	private SignatureBlockSpi engine;
	private Provider provider;
	private String algorithm;
	private int state = UNINITIALIZED;

	private SignatureBlock(SignatureBlockSpi engine, Provider provider, String algorithm) {
		this.engine = engine;
		this.provider = provider;
		this.algorithm = algorithm;
	}

	private static SignatureBlockSpi loadSpi(Provider provider, String algorithm) throws Exception {
		// Определяем имя класса по алиасу или по прямой ассоциации SignatureBlock.<алгоритм>
		String className = provider.getProperty("Alg.Alias.SignatureBlock." + algorithm);
		if (className == null) {
			className = provider.getProperty("SignatureBlock." + algorithm);
		} else {
			className = provider.getProperty("SignatureBlock." + className);
		}
		SignatureBlockSpi spi = null;
		if (className != null) {
			ClassLoader cl = provider.getClass().getClassLoader();
			Class<?> implClass = (cl != null ? cl.loadClass(className) : Class.forName(className));
			spi = (SignatureBlockSpi) implClass.newInstance();
		}
		return spi;
	}

	private static SignatureBlock getSignatureBlock(Provider provider, String algorithm) {
		SignatureBlock obj = null;
		try {
			SignatureBlockSpi spi = SignatureBlock.loadSpi(provider, algorithm);
			if (spi != null) {
				obj = new SignatureBlock(spi, provider, algorithm);
			}
		} catch (LinkageError le) {
			LOGGER.info(le.toString());
		} catch (Exception e) {
			LOGGER.info(e.toString());
		}
		return obj;
	}

	/**
	 * Получение объекта определенного алгоритма без принудительного указания конкретного криптопровайдера. При запросе будет использоваться первый
	 * найденный провайдер с указанным алгоритмом.
	 * 
	 * Внимание: при использовании данного метода может быть выбран любой из установленных провайдеров, реализующих указанный алгоритм.
	 * 
	 * @param algorithm
	 *            имя требуемого алгоритма.
	 * @return SignatureBlock
	 * @throws NoSuchAlgorithmException
	 */
	public static final SignatureBlock getInstance(String algorithm) throws NoSuchAlgorithmException {
		Provider[] providers = Security.getProviders();
		if (providers == null || providers.length == 0)
			throw new NoSuchAlgorithmException("Нет установленных провайдеров!");
		for (int i = 0; i < providers.length; i++) {
			SignatureBlock obj = getSignatureBlock(providers[i], algorithm);
			if (obj != null)
				return obj;
		}
		throw new NoSuchAlgorithmException("Алгоритм не найден. [SignatureBlock." + algorithm + ']');
	}

	/**
	 * Получение объекта определенного алгоритма с указанием конкретного криптопровайдера.
	 * 
	 * @param algorithm
	 *            имя требуемого алгоритма.
	 * @param provider
	 *            имя требуемого провайдера.
	 * @return SignatureBlock
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public static final SignatureBlock getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		if (provider == null)
			throw new NoSuchProviderException("Не определено имя провайдера. [SignatureBlock." + algorithm + ']');
		Provider p = Security.getProvider(provider);
		if (p == null)
			throw new NoSuchProviderException("Провайдер не найден. [" + provider + ']');
		SignatureBlock obj = getSignatureBlock(p, algorithm);
		if (obj != null)
			return obj;
		throw new NoSuchAlgorithmException("Алгоритм не найден. [SignatureBlock." + algorithm + ']');
	}

	public final Provider getProvider() {
		return provider;
	}

	public final String getAlgorithm() {
		return algorithm;
	}

	public final void initVerify() throws KeyException {
		engine.engineInitVerify();
		state = VERIFY_OPTION;
	}

	public final void initSign(PrivateKey key) throws KeyException {
		engine.engineInitSign(key);
		state = SIGN_OPTION;
	}

	public final void initSign(PrivateKey key, SecureRandom random) throws KeyException {
		engine.engineInitSign(key, random);
		state = SIGN_OPTION;
	}

	public final byte[] sign(byte[] context) throws SignatureException {
		if (state != SIGN_OPTION) {
			throw new SignatureException("Object not initialized for signing");
		}
		return engine.engineSign(context);
	}

	public final SignatureBlockItem[] verify(byte[] context) throws SignatureException {
		if (state != VERIFY_OPTION) {
			throw new SignatureException("Object not initialized for verification");
		}
		return engine.engineVerify(context);
	}

	public final void update(byte b) throws SignatureException {
		if (state == VERIFY_OPTION || state == SIGN_OPTION) {
			engine.engineUpdate(b);
		} else
			throw new SignatureException("Object not initialized for signature or verification");
	}

	public final void update(byte[] data) throws SignatureException {
		update(data, 0, data.length);
	}

	public final void update(byte[] data, int off, int len) throws SignatureException {
		if (state == SIGN_OPTION || state == VERIFY_OPTION) {
			engine.engineUpdate(data, off, len);
		} else {
			throw new SignatureException("Object not initialized for signature or verification");
		}

	}

}
