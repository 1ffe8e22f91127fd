/*
 * Persists crypto keys together with their info record: a save stores the key and then its info,
 * and a delete removes the info first and then the key.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class CryptoKeyKeepAssistent extends DefaultKeepAssistent<CryptoKey> {

	@Override
	public boolean canBeSaved(Class<?> type) {
		// Only AbstractKey itself is refused; any other class, including its subclasses, returns
		// true.
		return ! type.equals(AbstractKey.class);
	}

	@Override
	protected void saveImpl(DBMS dbms, CryptoKey key) throws SQLException {
		// The key is written first so that its DBID exists to be copied into the info as its key
		// id.
		super.saveImpl(dbms, key);		
		key.getInfo().setKeyId(key.getDBID());
		key.getInfo().setOwnerType(key.getKeyType());
		getFactory().save(dbms, key.getInfo());
	}

	@Override
	protected void deleteImpl(DBMS dbms, CryptoKey key) throws SQLException {
		getFactory().delete(dbms, key.getInfo());
		super.deleteImpl(dbms, key);
	}
}
