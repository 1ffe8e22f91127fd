package com.priretec.courier.admin.auth;

import com.priretec.courier.auth.CourierLoginModule;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class CourierAdminLoginModule extends CourierLoginModule
{
	@Override
	protected void checkUsernamePassword() throws LoginException 
	{
		// The base check runs first, so bad credentials fail with its message, and only
		// authenticated non-admins get this one.
		super.checkUsernamePassword();
		
		if ( !user.isAdmin() )
		{
			throw new FailedLoginException( getFailedLoginExceptionMessage() );
		}
	}

	protected String getFailedLoginExceptionMessage() 
	{
		return "У Вас нет полномочий для запуска модуля \"Администратор\"";
	}

	/**
	 * The admin module creates, saves and clears no organization principals.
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
