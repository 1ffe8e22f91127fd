/*
 * Keeps queued certificates in insertion order. The getter returns the live list, so callers see
 * its contents and can change them.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.util.ArrayList;
import java.util.List;

public class CertificateSetup
{
    private List listCertificates = new ArrayList(2);

    public List getListCertificates()
    {
        return listCertificates;
    }

    public void addCertificates(CertificateInfo info)
    {
        listCertificates.add(info);
    }
}
