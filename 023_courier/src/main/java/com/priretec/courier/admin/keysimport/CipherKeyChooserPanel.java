/*
 * Cipher-key page of the import wizard: gives the generic key chooser an empty CryptoKey to fill
 * and the keys the session crypto manager has registered for an algorithm.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;

import java.util.List;

public class CipherKeyChooserPanel  extends KeyChooserPanel<CryptoAlgorithm, CryptoKey>
{
	public CipherKeyChooserPanel(IFieldsAccess<CryptoAlgorithm, CryptoKey> facc)
	{
		super(facc);
	}

	protected CryptoKey getKeyObject()
	{
		return new CryptoKey();
	}

	protected List<CryptoKey> getRegisteredKeys(CryptoAlgorithm alg) throws Exception
	{
		return Session.getCoreManager().getCryptoManager().getCryptoKeyListByAlgorithm(alg);
	}
}
