/*
 * Custom login callback holding a name and a password, so a callback handler can fill in both
 * credentials and the login code can read them back. Each accessor delegates to an inner standard
 * JAAS NameCallback or PasswordCallback.
 */
package com.priretec.courier.auth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Коллбэк для Courier
 */
public class CourierLoginCallback implements Callback {
    private NameCallback nameCallback;
    private PasswordCallback passwordCallback;

    public CourierLoginCallback() {
        nameCallback = new NameCallback("Name");
        // The prompts are fixed text, and echo is off for the password.
        passwordCallback = new PasswordCallback("Password", false);
    }

    public String getName() {
        return nameCallback.getName();
    }

    public void setName(String name) {
        nameCallback.setName(name);
    }

    public char[] getPassword() {
        return passwordCallback.getPassword();
    }

    public void setPassword(char[] password) {
        passwordCallback.setPassword(password);
    }

    /**
     * Wipes the password held by the inner PasswordCallback; call it once the credentials have
     * been used.
     */
    public void clearPassword() {
        passwordCallback.clearPassword();
    }

}
