/*
 * Wraps one signing key. Equality compares the keys and the hash is the key's database id. getUser
 * finds the key's owner by scanning every user.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.EDBException;

import java.util.Collection;
import java.util.Iterator;

import ru.priretec.courier.oapi.Signature;
import ru.priretec.courier.oapi.User;

public class SignatureImpl implements Signature
{
	private SignKey sign;

	public SignatureImpl(SignKey sign)
	{
		this.sign = sign;
	}

	public String getDescription()
	{
		return sign.toString();
	}

	/**
	 * Loads all users, then queries each user's keys in turn. It returns the first user whose keys
	 * contain this one, judged by SignKey.equals, so it issues up to one query per user. When no
	 * user owns the key it throws rather than returning null.
	 */
	public User getUser() throws InternalErrorException
	{
		Collection<com.priretec.courier.doc.User> users = null;
		try {
			users = Session.getCoreManager().getUserManager().getUserList();
		} catch (EDBException e) {
			throw new InternalErrorException(
				"An internal error occured while retrieving a Users.");
		}
		Iterator<com.priretec.courier.doc.User> i = users.iterator();
		while(i.hasNext())
		{
			com.priretec.courier.doc.User user = i.next();
			Collection<SignKey> keys = null;
			try {
				keys = Session.getCoreManager().getSignManager()
						.getSignKeysByUser(user);
			} catch (EDBException e) {
				throw new InternalErrorException(
					"An internal error occured while retrieving a SignKeys.");
			}
			if(keys.contains(sign))
				return new UserImpl(user);
		}
		throw new InternalErrorException("Can't find user"); 
	}

	SignKey getWrappedSignature()
	{
		return sign;
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof SignatureImpl))
			return false;
		return sign.equals(((SignatureImpl) other).getWrappedSignature());
	}

	@Override
	public int hashCode()
	{
		return sign.getDBID();
	}
}
