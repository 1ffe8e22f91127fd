/*
 * Saves or deletes any DBMSObject by passing it with the given DBMS to the provider factory, and
 * SQLException from the factory propagates to the caller.
 */
package com.priretec.courier.manager.provider;

import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.sql.SQLException;

public class KeeperProvider extends Provider {

	public <T extends DBMSObject> void save(DBMS dbms, T dbmsObject) throws SQLException {
		getFactory().save(dbms, dbmsObject);
	}

	public <T extends DBMSObject> void delete(DBMS dbms, T dbmsObject) throws SQLException {
		getFactory().delete(dbms, dbmsObject);
	}
	
}
