/*
 * Holds one alias string, fixed at construction and returned unchanged by getAlias.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.ICertificateInfo;

public class MSCertificateInfo implements ICertificateInfo
{
    private final String alias;

    public MSCertificateInfo(String alias)
    {
        this.alias = alias;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }
}
