/*
 * Holds a HelperUtil and opens, closes or reports on the database connection of its target
 * session's current core manager. Each method first checks that the util, target session and core
 * manager all exist, and otherwise does nothing or reports false.
 */
package com.priretec.courier.archive.config;

import com.priretec.courier.archive.move.HelperUtil;
import com.priretec.util.DBMS;

import java.sql.SQLException;

public class Config {
	private HelperUtil util;

	public void setHelperUtil(final HelperUtil util) {
		this.util = util;
	}

	public HelperUtil getHelperUtil() {
		return util;
	}

	public void openConnection() throws Exception {
		if (checkCoreManager()) {
			DBMS dbms = util.getTargetSession().getCurrentCoreManager().getDBMS();
			// Only a closed connection is reopened, so repeated calls are harmless.
			if (dbms != null && dbms.isClosed()) {
				dbms.openConnection();
			}
		}
	}

	public void closeConnection() throws Exception {
		if (checkCoreManager()) {
			DBMS dbms = util.getTargetSession().getCurrentCoreManager().getDBMS();
			if (dbms != null && !dbms.isClosed()) {
				dbms.closeConnection();
			}
		}
	}

	public boolean isOpenConnection() throws SQLException {
		boolean result = false;
		if (checkCoreManager()) {
			DBMS dbms = util.getTargetSession().getCurrentCoreManager().getDBMS();
			result = (dbms != null) && !dbms.isClosed();
		}
		return result;
	}

	/**
	 * Guards the whole call chain so that a Config without a util, or a session without a core
	 * manager, never throws here.
	 */
	private boolean checkCoreManager() {
		return (util != null) && (util.getTargetSession() != null) && (util.getTargetSession().getCurrentCoreManager() != null);
	}
}
