/*
 * Specializes the shared key property dialog for encryption keys by supplying its title, the
 * message for a missing algorithm and a duplicate check. The check looks up a stored key by the
 * edited key's public key reference and refuses the addition only when that stored key also has an
 * equal algorithm.
 */
package com.priretec.courier.admin.crypt.crypto;

import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.crypt.AbstractKeyPropertyDlg;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.EDBObjectNotFound;

import java.awt.Window;
import java.sql.SQLException;

import javax.help.HelpBroker;

public class CryptoKeyPropertyDlg extends AbstractKeyPropertyDlg<CryptoKey>
{

	private static final long serialVersionUID = 5176043754335058482L;
	static final String TITLE = "Свойства ключа шифрования ";
	public static final String  CRYPTO_KEY_PROPERTY_DLG  = "com.priretec.courier.admin.crypto.CryptoKeyPropertyDlg.1";
	public CryptoKeyPropertyDlg(Window parrent,  CryptoKey key, String helpID, HelpBroker HB) throws Exception
	{
		super( parrent,  TITLE, helpID, HB, key);
	}
	/**
	 * Appends the key name to TITLE, whose trailing space keeps the two apart; for example, a key
	 * named K1 yields the prefix followed by K1.
	 */
	protected String getAdvancedTitle()
	{
		return new StringBuffer(TITLE).append(key.getName()).toString();
	}

    protected String getEmptyAlgorithmMessage()
    {
        return "Необходимо указать Алгоритм шифрования!";
    }

    protected void checkKeyExist() throws SQLException, BadParameterException
    {
        try
        {
            // When no stored key matches, EDBObjectNotFound is swallowed below and the key counts
            // as new.
            CryptoKey oldKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey( key.getPublicKeyRef() );
            if(((CryptoAlgorithm) oldKey.getAlgorithm()).equals( key.getAlgorithm() ))
                throw new BadParameterException("Добавление невозможно.\nТакой ключ уже существует.");
        }
        catch(EDBObjectNotFound ee)
        { }
    }
}
