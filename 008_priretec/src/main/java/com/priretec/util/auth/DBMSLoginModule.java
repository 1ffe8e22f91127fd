/*
 * Logs in by opening the database connection itself. The entered name and password are written
 * into the database configuration, a connection is opened, its structure version is checked, and
 * the connection becomes the process-wide system DBMS. The configuration comes from the
 * shared-state entry "Database" or from the default db.cfg, and it seeds the shared login name and
 * password. While a system DBMS exists, later checks return at once. savePrincipals wraps that
 * DBMS in a DBMSCredential on the subject, and clearPrincipals destroys the credential, which
 * clears the system DBMS again.
 */
package com.priretec.util.auth;

import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBVersion;
import com.priretec.util.Messages;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.LoginException;

import ru.priretec.clf.Log;

public class DBMSLoginModule extends AbstractLoginModule {

	/**
	 * Serves as the shared-state key, as the section name in the default configuration, and as the
	 * prefix of the user and password property names.
	 */
	public static final String DB_KEY = "Database";

	/**
	 * These resolve to "Database.Prop.user" and "Database.Prop.password"; createUsernamePassword
	 * writes the entered values under these keys.
	 */
	public static final String DB_USER_NAME = DB_KEY + ".Prop.user";
	public static final String DB_USER_PWD  = DB_KEY + ".Prop.password";

	private static final String PRIRETEC_USER_DIR = "priretec.user.dir";

	/**
	 * Loaded lazily by initialize on the first check and then kept, so createUsernamePassword
	 * needs it to be non-null before it runs.
	 */
	private ConfigProp dbCfg;

	private void initialize () {
		// A shared-state value is converted to text and parsed as the configuration; otherwise the
		// Database section of db.cfg is used.
		Object dbCfgObj = sharedState.get(DB_KEY);
		try {
			if (dbCfgObj != null) {
				dbCfg = new ConfigProp (dbCfgObj.toString());
			} else {
				dbCfg = ConfigFactory.getDefaultConfig().getProperties(DB_KEY, "db.cfg");
			}
		} catch (IOException ex) {
			Log.getLogger(DBMSLoginModule.class).severe(ex.getMessage(), ex);
			// A missing configuration becomes an unchecked exception rather than a LoginException.
			throw new IllegalStateException(  "Error: no " + DB_KEY + " configuration file.");
		}
		// Defaults priretec.user.dir to the JVM working directory when the configuration leaves it
		// out.
		if (dbCfg.getProperty(PRIRETEC_USER_DIR) == null) {
			dbCfg.setProperty(PRIRETEC_USER_DIR, System.getProperty("user.dir"));
		}
		// Seeds the standard shared-state name key from the configuration, even when that value is
		// null.
		sharedState.put("javax.security.auth.login.name", dbCfg.getProperty (DB_USER_NAME));
		String pwd = dbCfg.getProperty (DB_USER_PWD);
		// The password key is stored only for a non-empty configured password, as a char array.
		if (pwd != null && pwd.length() != 0) sharedState.put("javax.security.auth.login.password", pwd.toCharArray());
	}

	
	/* (non-Javadoc)
	 * @see com.priretec.util.auth.AbstractLoginModule#checkUsernamePassword()
	 */
	@Override
	protected void checkUsernamePassword() throws LoginException {
		// An existing system DBMS means an earlier login succeeded, so no connection is opened and
		// no credentials are checked.
		if (DBMS.getSystemDBMS() != null) return;
		if (dbCfg == null) initialize ();
		// Declared outside the try so that finally can close a connection that was opened but
		// never became the system DBMS.
		DBMS db = null;
		try {
			db = new DBMS (dbCfg);
			db.openConnection ();
			checkDBVersion (db);
			// A connection becomes shared only after the version check passes; from then on,
			// finally leaves it open.
			DBMS.setSystemDBMS(db);
		} catch (ClassNotFoundException ex) {
	        Log.getLogger(DBMSLoginModule.class).severe(ex.getMessage(), ex);
	        // initCause returns Throwable, which is why the result is cast back; the
	        // ClassNotFoundException is kept as the cause.
	        throw (DBDriverNotFoundException)new DBDriverNotFoundException(Messages.getString("DBMSLoginModule.ClassNotFound", ex.getMessage())).initCause(ex);
		}
		catch (IOException ex) {
	        Log.getLogger(DBMSLoginModule.class).severe(ex.getMessage(), ex);
			throw new IllegalStateException(ex.getMessage(), ex); 
		}
		catch (SQLException ex) {
	        // A SQLException whose cause is a ClassNotFoundException is also reported as a missing
	        // driver instead of a connection error.
	        if ((ex.getCause() != null) && (ex.getCause() instanceof ClassNotFoundException)) {
	          throw (DBDriverNotFoundException)new DBDriverNotFoundException(Messages.getString("DBMSLoginModule.ClassNotFound", ex.getCause().getMessage())).initCause(ex.getCause());
	        }
			throw (LoginException)new AccountNotFoundException(Messages.getString("DBMSLoginModule.DBConnectionError")).initCause(ex);
		} catch (Exception ex) {
	        Log.getLogger(DBMSLoginModule.class).severe(ex.getMessage(), ex); 
	        throw (LoginException)new AccountNotFoundException(Messages.getString("DBMSLoginModule.DBConnectionError")).initCause(ex);
		} finally {
			// Runs on success and on failure: a connection that is not the installed system DBMS
			// is closed, and the installed one stays open.
			if (db != null && DBMS.getSystemDBMS() != db) discard (db);
		}
	}

	/**
	 * Closes a connection that did not become the system DBMS.
	 */
	private static void discard (DBMS db) {
		try {
			// Close errors are only logged, so they do not replace the exception already leaving
			// checkUsernamePassword.
			if (!db.isClosed()) db.closeConnection();
		} catch (Exception ex) {
			Log.getLogger(DBMSLoginModule.class).severe(ex.getMessage(), ex);
		}
	}

		
	/* (non-Javadoc)
	 * @see com.priretec.util.auth.AbstractLoginModule#clearPrincipals()
	 */
	@Override
	protected void clearPrincipals() throws LoginException {
		// Only the first DBMSCredential found is removed and destroyed; destroying it also closes
		// the system connection.
		Set<DBMSCredential> principals = subject.getPrivateCredentials(DBMSCredential.class);
		if (!principals.isEmpty()) {
			DBMSCredential dbmsCredential = principals.iterator().next();
			try {
				// Removed before destroy, so the subject no longer holds the credential even if
				// destroy then throws.
				subject.getPrivateCredentials().remove(dbmsCredential);
				dbmsCredential.destroy();
				dbmsCredential = null;
			} catch (DestroyFailedException ex) {
				throw (LoginException)new LoginException (ex.toString()).initCause(ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.auth.AbstractLoginModule#savePrincipals()
	 */
	@Override
	protected void savePrincipals() throws LoginException {
		// Wraps the current system DBMS, so this needs a successful check first; otherwise the
		// credential holds null and counts as destroyed.
		DBMSCredential dbmsCredential = new DBMSCredential (DBMS.getSystemDBMS());
		Set<Object> privateCredentials = subject.getPrivateCredentials();
		if (!privateCredentials.contains(dbmsCredential))
				privateCredentials.add (dbmsCredential);
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.auth.AbstractLoginModule#createCallbacks()
	 */
	@Override
	protected Callback[] createCallbacks() {
		// There is a single combined callback, so createUsernamePassword can cast callbacks[0]
		// directly.
		return new Callback[] {new DBMSLoginCallback ()};
	}

	/* (non-Javadoc)
	 * @see com.priretec.util.auth.AbstractLoginModule#createUsernamePassword(javax.security.auth.callback.Callback[])
	 */
	@Override
	protected void createUsernamePassword(Callback[] callbacks) throws ELoginCancelled {
		DBMSLoginCallback dbmsLoginCallback = (DBMSLoginCallback) callbacks[0];
		username = dbmsLoginCallback.getName();
		char tmpPwd[] = dbmsLoginCallback.getPassword();
		// A null name or a null password from the handler is treated as a cancelled login.
		if (username == null || tmpPwd == null) throw new ELoginCancelled();
		dbCfg.setProperty(DB_USER_NAME, username);
		// Copies the password before clearPassword wipes the callback's array.
		password = new char [tmpPwd.length];
		System.arraycopy(tmpPwd,0, password, 0, tmpPwd.length);
		dbmsLoginCallback.clearPassword();
		// Stores the password as text in dbCfg as well, so that the next new DBMS(dbCfg) connects
		// with it.
		dbCfg.setProperty(DB_USER_PWD,  new String (password));
	}

	private void checkDBVersion (DBMS db) throws SQLException, IOException, UnsupportedCallbackException {
		// Compares the database's "StructureVersion" with the expected value; a mismatch only
		// produces a warning, and the login continues.
		DBVersion ver = new DBVersion (db, "StructureVersion");
		if (!ver.isCompatible()) {
			StringBuffer msg = new StringBuffer(Messages.getString("DBMSLoginModule.incompatibleDBStructureVersions"));
			msg.append(Messages.getString("DBMSLoginModule.dbVersion"));
			msg.append(ver.getDBVersion());
			msg.append(Messages.getString("DBMSLoginModule.requiredDBVersion"));
			msg.append(ver.getExpectedVersion());
			super.warning(msg.toString());
		}
	}

}
