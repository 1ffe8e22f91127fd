/*
 * Saves or deletes any DBMSObject through one KeeperProvider created in the constructor, using the
 * connection from getDBMS(); the type parameter only constrains the argument.
 */
package com.priretec.courier.manager;

import com.priretec.courier.manager.provider.KeeperProvider;
import com.priretec.util.DBMSObject;

import java.sql.SQLException;

public class KeeperManager extends Manager {

	private KeeperProvider keeperProvider;

	public KeeperManager() {
		init();
	}

	private void init() {
		keeperProvider = new KeeperProvider();
	}

	public <T extends DBMSObject> void save(T dbmsObject) throws SQLException {
		keeperProvider.save(getDBMS(), dbmsObject);
	}
	
	public <T extends DBMSObject> void delete(T dbmsObject) throws SQLException {
		keeperProvider.delete(getDBMS(), dbmsObject);
	}
}
