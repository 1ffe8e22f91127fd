/*
 * Decides whether a signing key may be deleted. It first runs the base KeysChecker test and then
 * counts the documents signed with the key. The count comes from two named queries on the
 * session's shared DBMS connection. Each query is bound to the key's database id, and the first
 * column of its first row is read.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.KeysChecker;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class SignKeyChecker extends KeysChecker
{
	public SignKeyChecker( Component parent, SignKey signKey )
	{
		super( parent, (AbstractKey)signKey );
	}


	public boolean isKeyAbleToDelete() throws Exception
	{
		boolean result = super.isKeyAbleToDelete();

		if( result )
		{
			// Runs only when the base check allows deletion. A failed count lookup returns -1,
			// which is not zero, so it also blocks deletion, but only a real count shows the
			// "used for signing" message.
			int count = getDocsSignedCount();
			result = count == 0;

			if( count > 0 )
				showMessage();
		}

		return result;
	}


	public void showMessage()
	{
		StringBuffer	msg = new StringBuffer( "Удаление невозможно!\n" );

		msg.append( "Этот ключ использовался для подписывания документов" );

		JOptionPane.showMessageDialog( parent, msg.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE );
	}


	/**
	 * The result is 0 when neither query finds any documents, a positive count when one of them
	 * does, and -1 when a lookup fails.
	 */
	public int getDocsSignedCount()
	{
		int result = getDocsSigned( "SignKey.getDocsNormalSigned" );

		// The second query runs only when the first returned 0. A count of 3 from the first query
		// is returned unchanged, and so is a -1 from a failed first query.
		if( result == 0 )
			result = getDocsSigned( "SignKey.getDocsLegacySigned" );

		return result;
	}


	private int getDocsSigned( String queryName )
	{
		DBMS	db = Session.getCoreManager().getDBMS();

		int	result;

		result = 0;

		try
		{
			// The lock is taken before the statement is fetched. The finally block below releases
			// it even when preparing or running the query throws.
			db.lockConnection();
			try
			{
				PreparedStatement stmt = db.getStatement( queryName );

				try
				{
					stmt.setInt( 1, key.getDBID() );

					ResultSet	rs = stmt.executeQuery();

					try
					{
						// If the query returns no rows, the result stays 0.
						if( rs.next() )
							result = rs.getInt( 1 );
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					stmt.close();
				}
			}
			finally
			{
				db.releaseConnection();
			}
		}
		catch( Exception ex )
		{
			Msg.logStackTrace( ex );
			Msg.message( Msg.ALERT, "Ошибка при попытке найти подписанные документы" );
			// Any exception from locking, preparing or querying is logged and shown to the user as
			// an alert, and the method returns -1 instead of throwing.
			result = -1;
		}

		return result;
	}
}
