/*
 * Registers two services under one dummy algorithm name, a trust manager factory and a key manager
 * factory, so getInstance with that name and this provider loads the classes in this package.
 */
package com.priretec.courier.si.transport.smtp;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Security provider that registers the "PriretecDummy" trust and key manager factory services under
 * the name "Priretec SMTP/POP3".
 */
public final class PriretecSMTPPOPSettingsProvider extends Provider {
	private static final long serialVersionUID = 73851982852417859L;
	public static final String DEFAULT_RANDOM = "DefaultRandom"; 

	private static final String PROVIDER_INFO = "Priretec SMTP/POP3 Settings provider";
	private static final double VERSION = 1.0;
	private static final String PROVIDER_NAME = "Priretec SMTP/POP3";
		
	public PriretecSMTPPOPSettingsProvider()
	{	
		super(PROVIDER_NAME, VERSION, PROVIDER_INFO);
		
		// Runs privileged so the permission check for adding services covers only this provider's
		// own code, not its callers.
		AccessController.doPrivileged(new RegisterAction());
	}
	
	class RegisterAction implements PrivilegedAction<Object> {
		
		@Override
		public Object run() {			
			// Classes are named by string, so moving or renaming them must be mirrored here; null
			// aliases leave each service reachable only by this exact name.
			putService(new Service(PriretecSMTPPOPSettingsProvider.this,"TrustManagerFactory", "PriretecDummy", "com.priretec.courier.si.transport.smtp.DummyTrustManagerFactoryImpl", null, null));
			putService(new Service(PriretecSMTPPOPSettingsProvider.this,"KeyManagerFactory", "PriretecDummy", "com.priretec.courier.si.transport.smtp.DummyKeyManagerFactoryImpl", null, null));
			return null;
		}
	}
}
