/*
 * Builds a JCA Provider whose property table is filled from the algorithms an MSProvider reports.
 * Hashes are registered first as MessageDigest entries. Then every signature algorithm is paired
 * with each of those hashes, and every named cipher gets FileCipher entries. Each value is an
 * implementation class name followed by ':' and numeric algorithm IDs, which ProviderClassLoader
 * splits off to pick an AlgorithmClassLoader. Each registered entry also gets a " KeySize" entry
 * holding the algorithm's maximum key size.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.clf.Log;

public final class ProviderImpl extends Provider {

	private static final long serialVersionUID = -1085271258961520357L;

	private static final Log LOGGER = Log.getLogger(ProviderImpl.class.getName());

	/**
	 * Separates the class name from the algorithm IDs. ProviderClassLoader splits only at the
	 * first occurrence.
	 */
	public static final String DOUBLE_DOT = ":";

	public ProviderImpl(MSProvider provider) {
		super(provider.getName(), 1.0, provider.toString());

		try {
			put("CertificateView.MSCertKeyStore",
					"com.priretec.crypto.jca.provider.mscapi.MSCAPICertificateView");

			List<MSCryptoAlg> algs = provider.getSupportedAlgs();
			// Hashes must be collected before processAlgorithms, because signatures are registered
			// once per collected hash.
			List<MSCryptoAlg> hashes = getHashes(algs);
			processAlgorithms(algs, hashes);
		} catch (MSCryptoError ex) {
			// Two specific error codes end registration without failing construction: the first is
			// logged as a warning and the second is ignored. Entries put before the error stay
			// registered. Any other code is rethrown.
			switch (ex.getErrorCode()) {
				case 0x80004001:
					LOGGER.warning(ex.toString());
					break;
				case 0x80090009:
					break;
				default:
					throw ex;
			}
		}
	}

	private void processAlgorithms(List<MSCryptoAlg> algs,
			final List<MSCryptoAlg> hashes) {
		for (final MSCryptoAlg alg : algs) {
			if (alg.isSignature()) {
				processHashes(hashes, alg);
			} else if (alg.isCipher()) {
				String algName = alg.getJCAName();
				// Ciphers with a null or empty JCA name are skipped. A name "C" yields the keys
				// FileCipher.C_ASN_BER and FileCipher.C_MNS_ASN_BER.
				if (algName != null && algName.length() != 0) {
					processCipherAlgorithm("LLMsgFileCipherImpl", algName,
							alg);
					processCipherAlgorithm("LLMsgHashFileCipherImpl", algName
							+ "_MNS", alg);
				}
			}
		}
	}

	private void processHashes(final List<MSCryptoAlg> hashes, final MSCryptoAlg alg) {
		for (final MSCryptoAlg hashAlg : hashes) {
			LOGGER.info("{0} (sign), hash= {1}, alg= {2}", getInfo(), hashAlg, alg);
			String algName = alg.getJCASignName(hashAlg);
			// A null name means this signature/hash pair gets no entries.
			if (algName != null) {
				processAlgorithm(algName, hashAlg, alg);
			}
		}
	}

	private void processAlgorithm(final String algName, final MSCryptoAlg hashAlg, 
			final MSCryptoAlg alg) {
		// Six entries are created per pair. For a sign name "S" the keys are Signature.S_ASN,
		// SignatureBlock.S_ASN, SignatureBlock.S_MNS_ASN, Signature.S_ATT_ASN,
		// SignatureBlock.S_ATT_ASN and PKCSUtil.S_ATT_ASN.
		processAlgorithm("Signature.", "SMsgSignImpl", algName, hashAlg, alg);
		processAlgorithm("SignatureBlock.", "SMsgSignBlockImpl", algName, hashAlg, alg);
		processAlgorithm("SignatureBlock.", "SMsgHashedSignBlockImpl", algName + "_MNS", hashAlg, alg);
		processAlgorithm("Signature.", "SMsgAttachedSignImpl", algName + "_ATT", hashAlg, alg);
		processAlgorithm("SignatureBlock.", "SMsgAttachedSignBlockImpl", algName + "_ATT", hashAlg, alg);
		processAlgorithm("PKCSUtil.", "SMsgAttachedSignUtilImpl", algName + "_ATT", hashAlg, alg);
	}
	
	/**
	 * This is only the starting capacity of the buffer in getHashes; it grows as needed.
	 */
	private static final int INITIAL_LENGTH = 50;

	private void processAlgorithm(final String signImplName, final String signImplClassName, 
			final String algName, final MSCryptoAlg hashAlg, 
			final MSCryptoAlg alg) {
		StringBuffer sb = new StringBuffer(signImplName);

		String key = sb.append(algName).append("_ASN").toString();
		// The buffer still holds the key here, so the size key is the key plus " KeySize", e.g.
		// "Signature.S_ASN KeySize". The buffer is cleared afterwards before the value is built.
		String keySizeKey = sb.append(" KeySize").toString();
		sb.setLength(0);

		// Example value: "com.priretec.crypto.jca.provider.mscapi.SMsgSignImpl:3:7", with the hash
		// ID before the algorithm ID. The part after the first colon, "3:7", is the
		// AlgorithmClassLoader cache key.
		String value = sb.append("com.priretec.crypto.jca.provider.mscapi.").
				append(signImplClassName).
				append(DOUBLE_DOT).
				append(hashAlg.getID()).
				append(DOUBLE_DOT).
				append(alg.getID()).
				toString();
		
		LOGGER.info("{0} (sign), {1}= {2}", getInfo(), key, value);
		
		put(key, value);
		put(keySizeKey, Integer.toString(alg.getMaxKeySize()));
	}

	private void processCipherAlgorithm(final String cipherImplClassName, final String algName, 
			final MSCryptoAlg alg) {
		StringBuffer sb = new StringBuffer("FileCipher.");

		String key = sb.append(algName).append("_ASN_BER").toString();
		String keySizeKey = sb.append(" KeySize").toString();
		sb.setLength(0);

		// Cipher values carry only the algorithm ID, e.g. "...LLMsgFileCipherImpl:5".
		String value = sb.append("com.priretec.crypto.jca.provider.mscapi.").
				append(cipherImplClassName).
				append(DOUBLE_DOT).
				append(alg.getID()).
				toString();
		
		LOGGER.info("{0} (cipher), {1}= {2}", getInfo(), key, value);
				
		put(key, value);
		put(keySizeKey, Integer.toString(alg.getMaxKeySize()));
	}

	private List<MSCryptoAlg> getHashes(List<MSCryptoAlg> algs) {
		List<MSCryptoAlg> hashes = new ArrayList<MSCryptoAlg>(1);
		StringBuffer sb = new StringBuffer(INITIAL_LENGTH);

		for (final MSCryptoAlg alg : algs) {
			String algName = alg.getJCAName();

			// MAC algorithms are excluded, so they get no MessageDigest entries and are never
			// paired with a signature.
			if (alg.isHash() && !alg.isMAC()) {
				sb.setLength(0);
				// Registers an alias so the digest can also be requested as "OID." followed by its
				// object identifier.
				put(sb.append("Alg.Alias.MessageDigest.OID.").append(alg.getOID())
						.toString(), algName);
				sb.setLength(0);
				String key = sb.append("MessageDigest.").append(algName)
						.toString();
				sb.setLength(0);
				String value = sb.append(
						"com.priretec.crypto.jca.provider.mscapi.").append(
						"MessageDigestImpl").append(DOUBLE_DOT).append(alg.getID())
						.toString();
				put(key, value);
				
				LOGGER.info("{0} (digest), {1}= {2}", getInfo(), key, value);
				
				sb.setLength(0);
				put(sb.append("MessageDigest.").append(algName).append(
						" KeySize").toString(), Integer.toString(alg
						.getMaxKeySize()));
				hashes.add(alg);
			}
		}
		return hashes;
	}
	
}
