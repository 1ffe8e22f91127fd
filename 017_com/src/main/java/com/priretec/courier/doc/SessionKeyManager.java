package com.priretec.courier.doc;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CourierCertificateValidator;
import com.priretec.courier.crypto.CourierCheckKeySpec;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.ext.ENotKeyInStore;

import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SessionKeyManager extends KeyManager { 
	
	private Map   keyMap;

	public SessionKeyManager()
	{
		keyMap = new HashMap();	
	}

	public SessionKeyManager(IPasswordRecovery passwordRecovery)
	{
		super(passwordRecovery);
		keyMap = new HashMap();
	}

	/**
	 * Checks the key's dates and lock for the date; an invalid key throws (ECheckFailed for a crypto
	 * key, ENotValidSign for a sign key), a valid one gives true.
	 */
	public <K extends AbstractKey<?>> boolean isValidForDate(K key, Date date) throws Exception
	{
		new CourierCertificateValidator().checkCertificateChain(
				new CourierCheckKeySpec(key, date, getInitialPassword(), getInitialPassword()));
		return true;
	}
	
	/**
	 * Throws ENotKeyInStore when the key has no public key. Nothing is cached in that case.
	 */
	public PublicKey addPublicKey(SignKey key) throws Exception 
	{
		PublicKey pKey = key.getPublicKey();
		if (null == pKey) {
			throw new ENotKeyInStore();
		}
		// Name length, name and DBID are joined, so name "a1" with id 2 and name "a" with id 12
		// give different strings.
		StringBuffer buffer = new StringBuffer()
		.append(String.valueOf(key.getName()).length()).append(':')
		.append(key.getName())
		.append(key.getDBID()); 
		keyMap.put(buffer.toString(),pKey);
		return pKey;
	}
	
	public PublicKey getPublicKey(SignKey key) throws Exception
	{
		StringBuffer buffer = new StringBuffer()
		.append(String.valueOf(key.getName()).length()).append(':')
		.append(key.getName())
		.append(key.getDBID()); 
		PublicKey pKey = (PublicKey) keyMap.get(buffer.toString());
		if (null == pKey) {
			pKey = addPublicKey(key);
		}
		return pKey;
	}
	
}
