/*
 * Supplies passwords, an initial one and one per identifier, plus shared title suffixes and a
 * placeholder password that ExtendedKeyStore.load substitutes when a caller passes null.
 */
package com.priretec.crypto.jca.ext;

/**
 * Пароль.
 */
public interface IPasswordRecovery {
	
	/**
	 * Dummy password.
	 */
	char[] DUMMY_PASSWORD 		= "".toCharArray();
	
	String FROM_STORE_TITLE 		= " к хранилищу";
	String FROM_PUBLIC_STORE_TITLE 	= " к хранилищу открытых ключей";
	String FROM_PRIVATE_STORE_TITLE = " к хранилищу закрытых ключей";
	String FROM_KEY_TITLE 			= " к ключу";
	
	char[] getInitialPassword();
	char[] getPassword(String id);

}
