/*
 * Property dialog for a signing key, built on AbstractKeyPropertyDlg. It supplies a title that
 * ends with the key's name and the message shown when no algorithm is chosen. It also supplies a
 * duplicate check for new keys and announces a SignKeysChangeEvent after a save.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.crypt.AbstractKeyPropertyDlg;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.EDBObjectNotFound;

import java.awt.Window;
import java.sql.SQLException;

import javax.help.HelpBroker;

public class SignKeyPropertyDlg extends AbstractKeyPropertyDlg<SignKey>
{
	private static final long serialVersionUID = 3030870539698348827L;

	static final String		TITLE = "Свойства ключа подписи ";

	public static final String	SIGN_KEY_PROPERTY_DLG = "com.priretec.courier.admin.sign.SignKeyPropertyDlg.helpID";


	public SignKeyPropertyDlg( Window parent, SignKey key, String helpID, HelpBroker HB ) throws Exception
	{
		super( parent, TITLE, helpID, HB, key );
	}


	protected String getAdvancedTitle()
	{
		return new StringBuffer( TITLE ).append( key.getName() ).toString();
	}


	protected void fireKeySaved()
	{
		StateFlags.getInstance().dataStructureChanged(new SignKeysChangeEvent(key));
	}


	protected String getEmptyAlgorithmMessage()
	{
		return "Необходимо указать Алгоритм подписи!";
	}


	/**
	 * Looks up an existing key by public key reference, algorithm name and provider. A match
	 * throws BadParameterException. Only EDBObjectNotFound counts as "no duplicate" and is
	 * swallowed; SQLException propagates to the caller. The algorithm must be a SignAlgorithm, or
	 * the casts fail.
	 */
	protected void checkKeyExist() throws SQLException, BadParameterException
	{
		try
		{
			Session.getCoreManager().getSignManager().getSignKeyByPublicKey( key.getPublicKeyRef(),
				((SignAlgorithm)key.getAlgorithm()).getName(), ((SignAlgorithm)key.getAlgorithm()).getProvider() );

			throw new BadParameterException( "Добавление невозможно.\nТакой ключ уже существует." );
		}
		catch( EDBObjectNotFound e )
		{
		}
	}
}
