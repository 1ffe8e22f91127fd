/*
 * Saves and deletes a sign key together with its info object; canBeSaved returns false for the
 * AbstractKey class.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class SignKeyKeepAssistent extends DefaultKeepAssistent<SignKey> {
	public boolean canBeSaved(Class<?> clazz) {
		return !clazz.equals(AbstractKey.class);
	}

	@Override
	protected void saveImpl(DBMS dbms, SignKey dbmsObject) throws SQLException {
		super.saveImpl(dbms, dbmsObject);
		// The info is linked to the key's DBID only after super.saveImpl, which is where a new key
		// would get that DBID.
		dbmsObject.getInfo().setKeyId(dbmsObject.getDBID());
		dbmsObject.getInfo().setOwnerType(dbmsObject.getKeyType());
		getFactory().save(dbms, dbmsObject.getInfo());
	}

	@Override
	protected void deleteImpl(DBMS dbms, SignKey dbmsObject)
			throws SQLException {
		// The info is deleted before the key itself.
		getFactory().delete(dbms, dbmsObject.getInfo());
		super.deleteImpl(dbms, dbmsObject);
	}
}
