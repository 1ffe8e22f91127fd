/*
 * Wraps one CryptoKey as an access entry, created either empty or already holding its key.
 */
package com.priretec.courier.admin.crypt.crypto;

import com.priretec.courier.admin.crypt.AbstractKeyAccess;
import com.priretec.courier.doc.crypto.CryptoKey;

public class CryptoKeyAccess extends AbstractKeyAccess<CryptoKey>
{
    public CryptoKeyAccess()
    {
        super();
    }
    
    public CryptoKeyAccess(CryptoKey key)
    {
        super(key);
    }
}
