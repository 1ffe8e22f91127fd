/*
 * Engine contract behind CertificateValidator: the setters supply the store used for checking, and
 * checkCertificateChain validates the chain a KeySpec describes.
 */
package com.priretec.crypto.jca.ext;

import java.security.KeyStore;
import java.security.spec.KeySpec;

public interface CertificateValidatorSpi {
	// Проверка действительности сертификата.
	public void checkCertificateChain(KeySpec spec) throws Exception;

	public void setKeyStore(KeyStore keyStore);

    void setExtendedKeyStore(ExtendedKeyStore keyStore);

}
