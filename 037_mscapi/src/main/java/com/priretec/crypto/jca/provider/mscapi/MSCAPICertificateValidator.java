/*
 * For a PasswordAbleKeySpec, looks up the key store chain under its public key reference and
 * checks that the first certificate exists and is valid at the current time. It throws
 * ENotKeyInStore or the standard certificate date exceptions otherwise. Any other key spec passes
 * without checks.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.DefaultCertificateValidator;
import com.priretec.crypto.jca.ext.ENotKeyInStore;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.text.DateFormat;
import java.util.Date;

/**
 * Расширение
 */
public class MSCAPICertificateValidator extends DefaultCertificateValidator {

	public void checkCertificateChain(KeySpec keySpec) throws Exception {
		if (keySpec instanceof PasswordAbleKeySpec) {
			String alias = ((PasswordAbleKeySpec)keySpec).getPublicKeyReference();
			// keyStore is the field inherited from DefaultCertificateValidator.
			Certificate[] certi = keyStore.getCertificateChain(alias);
			if (certi == null || certi[0] == null) {
				throw new ENotKeyInStore();
			}
			X509Certificate cert = (X509Certificate)certi[0];
			//Проверка срока действия сертификата
			Date date = new Date();
			Date notBefore = cert.getNotBefore();
			// A missing notBefore or notAfter also counts as invalid; both bounds are compared
			// with the single clock reading taken above.
			if (notBefore == null || date.before(notBefore)) {
				throw new CertificateNotYetValidException("Срок вступления сертификата в силу: " + DateFormat.getDateTimeInstance().format(notBefore)); //NOT_TRL
			}
			Date notAfter = cert.getNotAfter();
			if (notAfter == null || date.after(notAfter)) {
				throw new CertificateExpiredException("Срок окончания действия сертификата: " + DateFormat.getDateTimeInstance().format(notAfter)); //NOT_TRL
			}
		}
	}

}
