/*
 * One callback that bundles a name prompt and a password prompt, both labelled from Messages, so a
 * single handler call can collect both login values. DBMSLoginModule reads the name and a copy of
 * the password, then calls clearPassword to wipe the callback's own array.
 */
package com.priretec.util.auth;

import com.priretec.util.Messages;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

public class DBMSLoginCallback implements Callback {

	private NameCallback nameCallback;
	private PasswordCallback passwordCallback;
	
	public DBMSLoginCallback () {
		super();
		nameCallback = new NameCallback(Messages.getString("AbstractLoginModule.name"));
		// false means the password is not echoed as it is typed.
		passwordCallback = new PasswordCallback(Messages.getString("AbstractLoginModule.password"), false);
	}

	public String getName() {
		return nameCallback.getName();
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		nameCallback.setName(name);
	}

	public char[] getPassword() {
		return passwordCallback.getPassword();
	}

	/**
	 * @param password
	 */
	public void setPassword(char[] password) {
		passwordCallback.setPassword(password);
	}

	public void clearPassword () {
		passwordCallback.clearPassword();
	}

}
