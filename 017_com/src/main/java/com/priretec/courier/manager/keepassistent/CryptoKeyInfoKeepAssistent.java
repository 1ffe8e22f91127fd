/*
 * Saves crypto key info with the default logic after making the lock date agree with the lock
 * flag, then has the key log its changes.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.util.DBMS;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;
import java.util.Date;

public class CryptoKeyInfoKeepAssistent extends DefaultKeepAssistent<CryptoKeyInfo> {

	@Override
	protected void saveImpl(DBMS dbms, CryptoKeyInfo key) throws SQLException {
		ensureLockedCorrect(key);	
		super.saveImpl(dbms, key);
		key.logChanges();
	}

	/**
	 * A locked key with no date gets the current time, a locked key with a date keeps it, and an
	 * unlocked key loses its date.
	 */
	private void ensureLockedCorrect(CryptoKeyInfo key) {
		if (key.isLocked()) {
			if (key.getLockedDate() == null)
				key.setLockedDate(new Date());
		} else {
			if (key.getLockedDate() != null)
				key.setLockedDate(null);
		}
	}

}
