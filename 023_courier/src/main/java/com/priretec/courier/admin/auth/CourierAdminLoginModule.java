/*
 * Login module for the administrator tool: it runs the normal courier login, then rejects any user
 * who is not an administrator, and handles no organisation principals.
 */
package com.priretec.courier.admin.auth;

import com.priretec.courier.auth.CourierLoginModule;
import com.priretec.courier.doc.User;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class CourierAdminLoginModule extends CourierLoginModule
{
	@Override
	public boolean login() throws LoginException 
	{
		// The return value is ignored, but its exceptions still propagate, so the current user is
		// read only after a successful base login.
		super.login();
		User user = User.getCurrentUser();
		
		if ( !user.isAdmin() )
		{
			throw new FailedLoginException( getFailedLoginExceptionMessage() );
		}
		return true;
	}

	protected String getFailedLoginExceptionMessage() 
	{
		return "У Вас нет полномочий для запуска модуля \"Администратор\"";
	}

	/**
	 * These overrides are empty, so an admin login creates, saves and clears no organisation
	 * principals.
	 */
	protected void createOrgsPrincipals() throws LoginException 
	{
	}

	protected void saveOrgsPrincipals(Set<Principal> principals) 
	{
	}
	
	protected void clearOrgsPrincipals(Set<Principal> principals) 
	{
	}
}
