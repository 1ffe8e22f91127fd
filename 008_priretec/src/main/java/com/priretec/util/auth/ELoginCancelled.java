/*
 * Login failure signalling cancellation, thrown when the callback supplies no name or no password.
 */
package com.priretec.util.auth;

import javax.security.auth.login.LoginException;

public class ELoginCancelled extends LoginException {

        public ELoginCancelled () {
                super ();
        }

}
