/*
 * Contract for keys whose validity is checked against the current time or a given date, failing
 * with certificate date exceptions.
 */
package com.priretec.crypto.jca.keys;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

public interface ValidableKey {
	void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException;
	void checkValidity(java.util.Date date) throws CertificateExpiredException, CertificateNotYetValidException;
}
