/*
 * A JAAS callback that carries a User to a callback handler and lets the handler report back
 * whether a new password was set.
 */
package com.priretec.courier.auth;

import com.priretec.courier.doc.User;

import javax.security.auth.callback.Callback;

public class NewPasswordCallback implements Callback {

	private User user;
	/**
	 * Starts false; only setPasswordSet changes it.
	 */
	private boolean passwordSet;

	public NewPasswordCallback(User user) { this.user = user; }

	public User getUser() { return user; }

	public boolean isPasswordSet() { return passwordSet; }
	public void setPasswordSet(boolean passwordSet) { this.passwordSet = passwordSet; }
}
