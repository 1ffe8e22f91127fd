/*
 * Event announcing that the key list changed; it holds no list itself, and getKeys asks the
 * session's sign manager for the current accessible sign keys each time it is called.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.EDBException;

import java.util.EventObject;
import java.util.List;

public class KeyListChangeEvent extends EventObject
{
	private static final long	serialVersionUID	= -6543362442017644592L;

	public KeyListChangeEvent(Object source)
	{
		super(source);
	}

	public List<SignKey> getKeys() throws EDBException
	{
		return Session.getCoreManager().getSignManager().getCurrentAccessibleSignKeys();
	}
}
