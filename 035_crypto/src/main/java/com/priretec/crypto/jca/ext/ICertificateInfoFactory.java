/*
 * Produces a list of alias-bearing info objects for one X.509 certificate.
 */
package com.priretec.crypto.jca.ext;

import java.security.cert.X509Certificate;
import java.util.List;

public interface ICertificateInfoFactory {
	List<ICertificateInfo> getCertificateInfoList(X509Certificate cert);
}
