/*
 * Holds a login name and password as given; the password array is stored and returned without
 * copying.
 */
package com.priretec.ui;

/**
 * Данные регистрации пользователя: имя и пароль.
 */
public class LoginInfo {
	private String login;
	private char[] password;

	public LoginInfo(String login, char[] password) {
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public char[] getPassword() {
		return password;
	}
}
