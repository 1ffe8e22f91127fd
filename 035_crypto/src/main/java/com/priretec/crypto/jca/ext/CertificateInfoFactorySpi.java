package com.priretec.crypto.jca.ext;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * CertificateInfoFactory creates implementations by reflection, so each needs a public no-argument
 * constructor.
 */
public interface CertificateInfoFactorySpi {
    List<ICertificateInfo> engineGetCertificateInfoList(X509Certificate cert);
}
