/*
 * Login module based on CourierLoginModule whose organisation principal hooks for create, save and
 * clear all have empty bodies, so they do nothing.
 */
package com.priretec.courier.update.auth;

import com.priretec.courier.auth.CourierLoginModule;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.login.LoginException;

public class CourierUpdateLoginModule extends CourierLoginModule {

    protected void createOrgsPrincipals() throws LoginException {

    }

    protected void saveOrgsPrincipals(Set<Principal> prs) {

    }

    protected void clearOrgsPrincipals(Set<Principal> prs) {
        
    }

}
