/*
 * Engine contract that CertificateView instantiates by class name and forwards view calls to.
 */
package com.priretec.crypto.jca.ext;

import java.security.cert.Certificate;

public interface CertificateViewSpi {

    public boolean view(Certificate aCertificate)
            throws Exception;
}
