/*
 * Decides whether a certificate revocation list for an issuer is current on a date by scanning
 * .crl files in a configured directory. checkCert loads every CRL in each file with an X.509
 * CertificateFactory, tests each with isValid and stops at the first match. The reason for a
 * negative result is kept in one static message shared by all callers; both public methods lock
 * the class, so getMessage reflects the latest completed checkCert.
 */
package com.priretec.courier.exchange.crl;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.Iterator;

/**
 * Проверка наличия действующего списка отзыва сертификатов (СОС) издателя.
 * Списки берутся из файлов *.crl каталога, заданного ключом CRLDir (по умолчанию CRL).
 */
public class CRLParameters {

    private static String message = "";

    private CRLParameters() {
    }

    /**
     * true, если среди списков каталога есть список издателя issuer, действующий на дату date.
     * Иначе причина доступна через getMessage().
     */
    public static synchronized boolean checkCert(Principal issuer, Date date) throws Exception {
        File dir = new File(ConfigProp.getDefaultConfig().getProperty("CRLDir", "CRL"));
        // A missing directory gives null here and falls through to the false result.
        File[] files = dir.listFiles();
        if (files != null) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().toLowerCase().endsWith(".crl"))
                    continue;
                InputStream in = new FileInputStream(files[i]);
                try {
                    // A single file may hold several lists. A parse error propagates after the
                    // stream closes and leaves message as it was.
                    for (Iterator it = factory.generateCRLs(in).iterator(); it.hasNext();) {
                        CRL crl = (CRL) it.next();
                        if (crl instanceof X509CRL && isValid((X509CRL) crl, issuer, date)) {
                            message = "";
                            return true;
                        }
                    }
                } finally {
                    in.close();
                }
            }
        }
        message = "Нет действующего списка отзыва сертификатов издателя " + issuer.getName()
                + " (каталог " + dir.getAbsolutePath() + ")";
        return false;
    }

    private static boolean isValid(X509CRL crl, Principal issuer, Date date) {
        // Issuer names are compared after passing the given name through X500Principal, so both
        // sides use the same string form. The date may equal thisUpdate but must be strictly
        // before nextUpdate, and a list without nextUpdate never expires.
        return crl.getIssuerX500Principal().getName().equals(
                new javax.security.auth.x500.X500Principal(issuer.getName()).getName())
            && !crl.getThisUpdate().after(date)
            && (crl.getNextUpdate() == null || crl.getNextUpdate().after(date));
    }

    public static synchronized String getMessage() {
        return message;
    }
}
