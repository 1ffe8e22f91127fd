/*
 * Wraps a core SignKey as a Signature and uses that key for description, equality and hashing.
 * getUser finds the key's owner by loading every user and fetching each one's sign keys until a
 * list contains the wrapped key.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Signature;
import com.priretec.courier.ext.oapi.User;
import com.priretec.util.EDBException;

import java.util.Collection;
import java.util.Iterator;

public class SignatureImpl implements Signature
{
	
	private SignKey sign;

    SignatureImpl(SignKey sign)
    {
        this.sign = sign;
    }
    
	public String getDescription()
	{
		return sign.toString();
	}

	/**
	 * Runs one key query per user in a linear scan; the first user whose keys contain this key
	 * wins. If none do, InternalErrorException is thrown, and database errors in either query are
	 * wrapped the same way.
	 */
	public User getUser() throws InternalErrorException
	{
    	Collection<com.priretec.courier.doc.User> users=null;
		try
		{
			users = Session.getCoreManager().getUserManager().getUserList();
		}
		catch (EDBException e)
		{
			throw new InternalErrorException("An internal error occured while retrieving a Users.",e);
		}
    	for(Iterator<com.priretec.courier.doc.User> i = users.iterator(); i.hasNext();)
		{
			com.priretec.courier.doc.User user = i.next();
			Collection<SignKey> keys=null;
			try
			{
				keys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
			}
			catch (EDBException e)
			{
				throw new InternalErrorException("An internal error occured while retrieving a SignKeys.",e);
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
	
	 /**
	  * Equality and hashCode both follow the wrapped key, so wrappers of equal keys are
	  * interchangeable in sets and maps.
	  */
	 public boolean equals(Object other)
	 {
        if(!(other instanceof SignatureImpl))
            return false;
        return sign.equals(((SignatureImpl)other).getWrappedSignature());
	 }

	 public int hashCode()
	 {
	    return sign.hashCode();
	 }
}
