package com.priretec.util.auth;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session a fixed user name and password when the server asks for them.
 */
public class PasswordAuthenticator extends Authenticator {

	private final PasswordAuthentication authentication;

	public PasswordAuthenticator(String userName, String password) {
		authentication = new PasswordAuthentication(userName, password);
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return authentication;
	}
}
