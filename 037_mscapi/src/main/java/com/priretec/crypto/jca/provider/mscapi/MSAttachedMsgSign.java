/*
 * Collects message bytes in memory and signs, verifies or validates them through native MS Crypto
 * API calls. The update methods append to the buffer. sign empties the buffer afterwards, while
 * verify and validate read it without clearing it. When either chain option read at construction
 * is positive, sign, verify and validate use the native variants that take the chain engine and
 * chain options.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.CertChainCryptoError;
import com.priretec.crypto.jca.ext.SignatureBlockItem;

import java.io.ByteArrayOutputStream;

public class MSAttachedMsgSign implements
		IMSMsgSign {
	
	private ByteArrayOutputStream baos;
	/**
	 * Zero unless chain checking was enabled at construction; release resets both to zero, which
	 * sends later calls to the plain native variants.
	 */
	private long chainEngineOptions;
	private long certificateChainOptions;
	/**
	 * Its handle goes to verification, validation and message extraction, but not to signing.
	 */
	private MSProviderContext providerContext;

	public MSAttachedMsgSign(final MSProvider provider) {
		providerContext = MSProviderContextFactory.getInstance().getMSProviderContext(provider);
		baos = new ByteArrayOutputStream();
		if (MSCertificateChain.isCertificateChainCheck()) {
			chainEngineOptions = MSCertificateChain.getChainEngineOptions();
			certificateChainOptions = MSCertificateChain.getCertificateChainOptions();
		}
	}

	@Override
	public void update(byte data) {
		baos.write(data);
	}

	@Override
	public void update(byte[] data, int offs, int len) {
		baos.write(data, offs, len);
	}

	@Override
	public byte[] sign(MSCryptoAlg hashAlg,
			MSCertificate cert) {
		byte[] result = null;
		try {
			// The buffer is reset in finally even if this check or the native call throws.
			cert.checkCacheEnabled();
			if (chainEngineOptions > 0 || certificateChainOptions > 0) {
				result = CryptAttachedSignMessageWithOptions(baos.toByteArray(), hashAlg.getOID(), cert.getHandle(), chainEngineOptions, certificateChainOptions);
			} else {
				result = CryptAttachedSignMessage(baos.toByteArray(), hashAlg.getOID(), cert.getHandle());
			}
		} catch (MSCertChainCryptoError ex) {
			// Only the message is carried over to the extension's CertChainCryptoError; other
			// MSCryptoError values propagate unchanged.
			throw new CertChainCryptoError(ex.getMessage());
		} finally {
			baos.reset();
		}
		return result;
	}

	@Override
	public boolean verify(byte[] sign, MSCertificate cert) {
		// Stays true when the native call returns normally.
		boolean result = true;
		try {
			if (chainEngineOptions > 0 || certificateChainOptions > 0) {
				CryptVerifyAttachedMessageSignatureWithOptions(baos.toByteArray(), sign, providerContext.getHandle(), cert.getHandle(), chainEngineOptions, certificateChainOptions);
			} else {
				CryptVerifyAttachedMessageSignature(baos.toByteArray(), sign, providerContext.getHandle(), cert.getHandle());
			}
		} catch (MSCryptoError ex) {
			// a bad signature or hash value means the verification failed, other errors are rethrown
			result = ex.getErrorCode() != -2146893818 && ex.getErrorCode() != -2146889721;
			// result doubles as the rethrow flag: true means the code matched neither of the two,
			// so the error propagates.
			if (result) {
				throw ex;
			}
		}
		return result;
	}

	@Override
	public SignatureBlockItem validate(byte[] sign, int[] storeHandlers) {
		SignatureBlockItem result = null;
		if (chainEngineOptions > 0 || certificateChainOptions > 0) {
			// Unlike verify, this method catches no native errors.
			result = validateAttachedSignatureBlockWithOptions(baos.toByteArray(), sign, providerContext.getHandle(), storeHandlers, chainEngineOptions, certificateChainOptions);
		} else {
			result = validateAttachedSignatureBlock(baos.toByteArray(), sign, providerContext.getHandle(), storeHandlers);
		}
		return result;
	}
	
	/**
	 * На случай, если сообщение присоединено к подписи.
	 * @param sign Подпись
	 * @return Сообщение
	 */
	public byte[] getAttachedMessage(byte[] sign) {
		// Works on the signature alone; the buffered data is not used.
		return getAttachedMessage(providerContext.getHandle(), sign);
	}
	
	@Override
	public void release() {
		// Clears the data and options but keeps providerContext, so the instance can be reused
		// without chain options.
		baos.reset();
		chainEngineOptions = 0;
		certificateChainOptions = 0;
	}

	private static native byte[] CryptAttachedSignMessage(byte[] data, String oid, int certHandle);
	private static native byte[] CryptAttachedSignMessageWithOptions(byte[] data, String oid, int certHandle, long chainEngineOptions, long certificateChainOptions);
	private static native void CryptVerifyAttachedMessageSignature(byte[] data, byte[] sign, int providerContextHandle, int certHandle);
	private static native void CryptVerifyAttachedMessageSignatureWithOptions(byte[] data, byte[] sign, int providerContextHandle, int certHandle, long chainEngineOptions, long certificateChainOptions);
	private native static SignatureBlockItem validateAttachedSignatureBlock(byte[] data, byte[] sign, int providerContextHandle, int[] storeHandlers);
	private native static SignatureBlockItem validateAttachedSignatureBlockWithOptions(byte[] data, byte[] sign, int providerContextHandle, int[] storeHandlers, final long chainEngineOptions, final long certificateChainOptions);
	private native static byte[] getAttachedMessage(int providerContextHandle, byte[] sign);
	
}
