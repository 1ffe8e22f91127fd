/*
 * Specializes the generic key access bean for signing keys, with an empty constructor and one
 * taking the key.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.crypt.AbstractKeyAccess;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignKey;

public class SignKeyAccess extends AbstractKeyAccess<SignKey>
{

    public SignKeyAccess()
    {
    }
    
    public SignKeyAccess(SignKey key)
    {
        super((AbstractKey) key);
    }
}
