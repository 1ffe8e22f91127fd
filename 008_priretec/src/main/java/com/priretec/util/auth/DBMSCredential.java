/*
 * Holds the open system DBMS as a private credential on a JAAS Subject, so that destroying the
 * credential closes the connection and resets shared state. DBMSLoginModule.savePrincipals adds it
 * to the subject and clearPrincipals removes and destroys it. Once destroyed, db is null and
 * isDestroyed reports true.
 */
package com.priretec.util.auth;

import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.security.Principal;
import java.sql.SQLException;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public class DBMSCredential implements Principal, Destroyable {

	private DBMS db;
	
	/**
	 * 
	 * @param _db
	 */
	public DBMSCredential (DBMS _db) {
		super ();
		db = _db;
	}

	public DBMS getDBMS () {
		return db;
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.Destroyable#isDestroyed()
	 */
	@Override
	public boolean isDestroyed() {
		return db == null;
	}


	/* (non-Javadoc)
	 * @see javax.security.auth.Destroyable#destroy()
	 */
	@Override
	public void destroy() throws DestroyFailedException {
		if (isDestroyed ())
			return;
		try {
			// The connection is closed before any field is cleared, so a SQLException leaves db
			// set, and destroy can be called again.
			db.closeConnection();
			db = null;
			// Clears the process-wide system DBMS and the factory cache, so the next
			// checkUsernamePassword opens a new connection.
			DBMS.setSystemDBMS(null);
			DBMSObjectFactory.getInstance().clearCache();
		} catch (SQLException ex) {
			throw new DestroyFailedException (ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see java.security.Principal#getName()
	 */
	@Override
	public String getName() {
		return "DBMSCredential";
	}

}
