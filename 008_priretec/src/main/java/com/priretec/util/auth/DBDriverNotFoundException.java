/*
 * Login failure that DBMSLoginModule throws when the database driver class cannot be loaded, with
 * that failure as its cause.
 */
package com.priretec.util.auth;

import javax.security.auth.login.LoginException;

public class DBDriverNotFoundException extends LoginException {


	private static final long serialVersionUID = 4708392210147522355L;

	public DBDriverNotFoundException () {
		super();
	}

	/**
	 * @param msg
	 */
	public DBDriverNotFoundException (String msg) {
		super (msg);
	}

}
