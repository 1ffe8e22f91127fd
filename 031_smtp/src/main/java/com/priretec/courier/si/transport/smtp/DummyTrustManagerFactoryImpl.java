/*
 * Trust manager factory behind the dummy algorithm: its init calls ignore their key store or
 * parameters, and each request for managers returns one new DummyTrustManager, which does the
 * actual checking.
 */
package com.priretec.courier.si.transport.smtp;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

public class DummyTrustManagerFactoryImpl extends TrustManagerFactorySpi {

	private static boolean DEBUG = Boolean.valueOf( System.getProperty( "mail.debug" ) );

	public DummyTrustManagerFactoryImpl()
	{
		super();	
	}

	@Override
	protected TrustManager [] engineGetTrustManagers() {

		if ( DEBUG )
		{
			System.out.println("DummyTrustManagerFactoryImpl.engineGetTrustManagers()");
		}				

		// A new instance per call, so no manager is shared between callers.
		return new TrustManager[] {
				new DummyTrustManager()
		};		
	}

	/**
	 * The key store is ignored; trust comes from the default store that DummyTrustManager
	 * consults.
	 */
	@Override
	protected void engineInit(KeyStore keyStore) throws KeyStoreException {

		if ( DEBUG )
		{
			System.out.println("DummyTrustManagerFactoryImpl.engineInit()");
		}		
	}

	@Override
	protected void engineInit(ManagerFactoryParameters factoryParameters)throws InvalidAlgorithmParameterException {		

		if ( DEBUG )
		{
			System.out.println("DummyTrustManagerFactoryImpl.engineInit()");
		}	
	}
}
