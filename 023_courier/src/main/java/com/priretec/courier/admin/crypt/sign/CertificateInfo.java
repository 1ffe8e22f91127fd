/*
 * Presents a SignKeyLevel as a bean with level, key and blocked properties, passing each getter
 * and setter straight through to the wrapped object.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;

public class CertificateInfo extends SignKey
{
    /**
     * Every setter writes into this object, so edits made through the bean show up for anyone else
     * holding the same SignKeyLevel.
     */
    private final SignKeyLevel keyLevel;
    
    public CertificateInfo( SignKeyLevel keyLevel )
    {
        this.keyLevel = keyLevel;
    }

    public boolean isBlocked()
    {
        return keyLevel.isBlocked();
    }

    public void setBlocked( boolean blocked )
    {
        keyLevel.setBlocked( blocked );
    }

    public SignKey getKey()
    {
        return keyLevel.getKey();
    }

    public void setKey( SignKey key )
    {
        keyLevel.setKey( key );
    }

    public SignLevel getLevel()
    {
        return keyLevel.getLevel();
    }

    public void setLevel( SignLevel level )
    {
        keyLevel.setLevel( level );
    }

    public SignKeyLevel getKeyLevel()
    {
        return keyLevel;
    }
}
