/*
 * A KeyManagementException whose fixed message reports that no trusted certificate exists.
 */
package com.priretec.crypto.jca.ext;

import java.security.KeyManagementException;

public class NotTrustedCertificateException extends KeyManagementException {

	public NotTrustedCertificateException() {
		super("Нет доверенного сертификата!");
	}
}
