/*
 * Sign-key variant: registered keys are the session's sign keys for the algorithm, and store keys
 * start as fresh SignKey objects.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;

import java.util.List;

public class SignKeyChooserPanel extends KeyChooserPanel<SignAlgorithm, SignKey>
{
	public SignKeyChooserPanel(IFieldsAccess<SignAlgorithm, SignKey> facc)
	{
		super(facc);
	}

	@Override
	protected SignKey getKeyObject()
	{
		return new SignKey();
	}

	@Override
	protected List<SignKey> getRegisteredKeys(SignAlgorithm alg) throws Exception
	{
		return Session.getCoreManager().getSignManager().getSignKeyListByAlgorithm(alg);
	}
}
