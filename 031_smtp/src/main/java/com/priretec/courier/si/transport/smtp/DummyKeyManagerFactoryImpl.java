/*
 * Supplies a key manager factory whose one key manager holds no keys: every alias, certificate
 * chain and private key lookup returns null, so a TLS handshake using it presents no client
 * certificate. Both init methods ignore their arguments, so any key store or password passed in is
 * never read. Each hook only prints a trace line to standard output when the mail.debug flag is
 * on.
 */
package com.priretec.courier.si.transport.smtp;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509ExtendedKeyManager;

public class DummyKeyManagerFactoryImpl extends KeyManagerFactorySpi {

	/**
	 * Read once at class load; Boolean.valueOf yields true only for the text "true" in any letter
	 * case, and an unset property gives false.
	 */
	protected static boolean DEBUG = Boolean.valueOf( System.getProperty( "mail.debug" ) );

	@Override
	protected KeyManager[] engineGetKeyManagers() {
		// A new key manager is built on every call, and it keeps no state of its own.
		return new KeyManager[]{ new X509ExtendedKeyManager(){

			@Override
			public String chooseClientAlias(String[] keyType,Principal[] issuers,Socket socket) {
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers().new X509ExtendedKeyManager() {...}.chooseClientAlias()");
				}
				// Null means no alias fits, which leaves the client side with no certificate to
				// send.
				return null;
			}

			@Override
			public String chooseServerAlias(String keyType,Principal[] issuers,Socket socket) {
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers()");
				}
				return null;
			}

			@Override
			public X509Certificate[] getCertificateChain(String alias) {				
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers().new X509ExtendedKeyManager() {...}.getCertificateChain()");
				}
				return null;
			}

			@Override
			public String[] getClientAliases(String keyType,Principal[] issuers) {
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers().new X509ExtendedKeyManager() {...}.getClientAliases()");
				}
				return null;
			}

			@Override
			public PrivateKey getPrivateKey(String alias) {
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers().new X509ExtendedKeyManager() {...}.getPrivateKey()");
				}
				return null;
			}

			@Override
			public String[] getServerAliases(String keyType,Principal[] issuers) {
				if ( DEBUG )
				{
					System.out.println("DummyKeyManagerFactoryImpl.engineGetKeyManagers()");
				}
				return null;
			}
		}
		};
	}

	@Override
	protected void engineInit(ManagerFactoryParameters managerFactoryParameters)throws InvalidAlgorithmParameterException {
		if ( DEBUG )
		{
			System.out.println("DummyKeyManagerFactoryImpl.engineInit()");
		}
	}

	/**
	 * The key store and password are ignored; nothing is loaded from them.
	 */
	@Override
	protected void engineInit(KeyStore keyStore1, char [] words) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {		
		if ( DEBUG )
		{
			System.out.println("DummyKeyManagerFactoryImpl.engineInit()");
		}
	}
}
