/*
 * Signs and verifies a message as a whole through native calls. Every byte passed to update is
 * collected in memory and handed, together with a certificate handle, to the native sign,
 * detached-verify or validate functions. Each operation picks either the plain native variant or
 * the variant with certificate chain options, depending on options read once at construction. The
 * provider context comes from the shared factory cache and is never released here.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.CertChainCryptoError;
import com.priretec.crypto.jca.ext.SignatureBlockItem;

import java.io.ByteArrayOutputStream;

/**
 * Класс организации процесса подписи документа самими сертификатами
 */
public final class MSSimplifiedMsgSign implements IMSMsgSign {
    /**
     * Holds the whole message. Sign clears it, but verify and validate leave it as is, so a second
     * verification sees the same content and further updates append to it.
     */
    private ByteArrayOutputStream baos;
    private long chainEngineOptions;
    private long certificateChainOptions;
    private MSProviderContext providerContext;

    /**
     * Конструктор класса дли текущего провайдера
     * @param provider Криптографический провайдер
     */
    public MSSimplifiedMsgSign(MSProvider provider) {
        this.providerContext = MSProviderContextFactory.getInstance().getMSProviderContext(provider);
        baos = new ByteArrayOutputStream();
        // The options are read only when chain checking is on. Otherwise both stay 0, and every
        // operation below takes the variant without options.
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
    public byte[] sign(MSCryptoAlg hashAlg, MSCertificate cert) {
        byte[] result = null;
        try {
            cert.checkCacheEnabled();
            // The options variant is used when either value is positive. For example, engine
            // options 0 with chain options 5 still go through CryptSignMessageWithOptions.
            if (chainEngineOptions <= 0 && certificateChainOptions <= 0) {
                // The hash algorithm goes to the native side as its OID string rather than as a
                // numeric ID.
                result = CryptSignMessage(baos.toByteArray(), hashAlg.getOID(), cert.getHandle());
            } else {
                result = CryptSignMessageWithOptions(baos.toByteArray(), hashAlg.getOID(), cert.getHandle(),
                                                     chainEngineOptions, certificateChainOptions);
            }
        } catch (MSCertChainCryptoError ex) {
            // Chain building failures are rethrown as the extension-package CertChainCryptoError
            // with the same message text.
            throw new CertChainCryptoError(ex.getMessage());
        } finally {
            // The reset runs even when signing fails, so the caller must feed the content again
            // before retrying.
            baos.reset();
        }
        return result;
    }

	@Override
	public boolean verify(byte[] sign, MSCertificate cert) {
		boolean result = true;
		try {
            if (chainEngineOptions <= 0 && certificateChainOptions <= 0) {
                CryptVerifyDetachedMessageSignature(baos.toByteArray(), sign, providerContext.getHandle(), cert.getHandle());
            } else {
                CryptVerifyDetachedMessageSignatureWithOptions(baos.toByteArray(), sign, providerContext.getHandle(), cert.getHandle(),
                                                               chainEngineOptions, certificateChainOptions);
            }
		} catch (MSCryptoError ex) {
            // NTE_BAD_SIGNATURE и CRYPT_E_HASH_VALUE означают неверную подпись, прочие ошибки пробрасываются
            result = ex.getErrorCode() != -2146893818 && ex.getErrorCode() != -2146889721;
            // Only those two codes turn into a false result, and any other code is rethrown. A
            // native call that returns normally yields true.
            if (result) {
                throw ex;
            }
		}
		return result;
	}

    @Override
    public SignatureBlockItem validate(byte[] sign, int[] storeHandlers) {
        SignatureBlockItem result = null;
        if (chainEngineOptions <= 0 && certificateChainOptions <= 0) {
            result = validate(baos.toByteArray(), sign, providerContext.getHandle(), storeHandlers);
        } else {
            result = validateWithOptions(baos.toByteArray(), sign, providerContext.getHandle(), storeHandlers,
                                         chainEngineOptions, certificateChainOptions);
        }
        return result;
    }

    @Override
    public void release() {
        // After release both options are 0, so any later call uses the plain native variants. The
        // provider context stays open in the factory cache.
        baos.reset();
        chainEngineOptions = 0;
        certificateChainOptions = 0;
    }

    private static native byte[] CryptSignMessage(byte[] content, String hashAlgOID, int certHandle);

    private static native byte[] CryptSignMessageWithOptions(byte[] content, String hashAlgOID, int certHandle,
                                                             long chainEngineOptions, long certificateChainOptions);

    private static native void CryptVerifyDetachedMessageSignature(byte[] content, byte[] signature, int providerHandle, int certHandle);

    private static native void CryptVerifyDetachedMessageSignatureWithOptions(byte[] content, byte[] signature, int providerHandle, int certHandle,
                                                                              long chainEngineOptions, long certificateChainOptions);

    private static native SignatureBlockItem validate(byte[] content, byte[] signature, int providerHandle, int[] storeHandlers);

    private static native SignatureBlockItem validateWithOptions(byte[] content, byte[] signature, int providerHandle, int[] storeHandlers,
                                                                 long chainEngineOptions, long certificateChainOptions);
}
