/*
 * Wraps a core user. getSignatures turns each of the user's keys into a SignatureImpl inside a
 * set, and equality and hashing are taken from the wrapped user.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.EDBException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.priretec.courier.oapi.Signature;
import ru.priretec.courier.oapi.User;

public class UserImpl implements User
{
	private com.priretec.courier.doc.User user;

	public UserImpl(com.priretec.courier.doc.User user)
	{
		this.user = user;
	}

	public String getName()
	{
		return user.getName();
	}

	/**
	 * Uses one key query for this user, and a store failure becomes InternalErrorException. Keys
	 * that are equal collapse into one entry, because SignatureImpl compares keys and hashes by
	 * database id.
	 */
	public Set<Signature> getSignatures() throws InternalErrorException
	{
		Set<Signature> signs = new HashSet<Signature>();
		try {
			List<SignKey> keys = Session.getCoreManager()
					.getSignManager().getSignKeysByUser(user); 
			for(int i = 0; i < keys.size(); i++)
			{
				SignKey key = keys.get(i);
				signs.add(new SignatureImpl(key));
			}
			return signs;
		} catch (EDBException e) {
			throw new InternalErrorException(
				"An internal error occured while retrieving a SignKeys.");
		}
	}

	com.priretec.courier.doc.User getWrappedUser()
	{
		return user;
	}

    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof UserImpl))
            return false;
		return user.equals(((UserImpl) other).getWrappedUser());
    }

    @Override
    public int hashCode()
    {
        return user.hashCode();
    }
}
