/*
 * Shows the native view dialog for an MSCertificate and returns its result; a null certificate is
 * refused, and any other Certificate type fails the cast.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.DefaultCertificateView;

import java.security.cert.Certificate;

/**
 * Расширение
 */
public class MSCAPICertificateView extends DefaultCertificateView {

    public boolean view(Certificate cert) throws Exception {
        MSCertificate msCertificate = (MSCertificate)cert;
        if (msCertificate == null) {
            throw new IllegalArgumentException("Сертификат не найден!"); //NOT_TRL
        }
        return msCertificate.showViewDialog();
    }

}
