/*
 * Lists alias records for a certificate: for an MSCertificate, two entries in order, the uppercase
 * hex ID first and then the grouped legacy ID; for any other certificate, or null, an empty list.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.CertificateInfoFactorySpi;
import com.priretec.crypto.jca.ext.ICertificateInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MSCertificateInfoFactory implements CertificateInfoFactorySpi
{
    @Override
    public List<ICertificateInfo> engineGetCertificateInfoList(X509Certificate cert)
    {
        // A capacity of 2 matches the most entries the method ever adds.
        List<ICertificateInfo> result = new ArrayList<ICertificateInfo>(2);

        if (cert instanceof MSCertificate)
        {
            MSCertificate msCert = (MSCertificate)cert;
            result.add(new MSCertificateInfo(msCert.getID()));
            // getLegacyID checks the handle on every call, so a closed MSCertificate throws a
            // RuntimeException here.
            result.add(new MSCertificateInfo(msCert.getLegacyID()));
        }

        return result;
    }
}
