/*
 * Trust manager that logs the issuer organisation of the peer's first certificate when mail.debug
 * is set, then hands the real decision to the platform's default X509 trust manager, so a rejected
 * chain still raises CertificateException. A fresh default manager is looked up on every call.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.crypto.CertificateCenterVerifer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DummyTrustManager implements X509TrustManager 
{	
	private static boolean DEBUG = Boolean.valueOf(System.getProperty("mail.debug"));

	private static X509TrustManager defaultTrustManager() throws CertificateException
	{
		try
		{
			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			// If the default algorithm were this module's own dummy name, the factory would return
			// this class again and each check would delegate to itself; PKIX is used instead.
			if ("PriretecDummy".equals(algorithm))
			{
				algorithm = "PKIX";
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
			// A null key store makes the factory fall back to the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		CertificateCenterVerifer cccv = CertificateCenterVerifer.instance();
		
		try 
		{
			String x509IssuerO = cccv.getX509_IssuerO(chain[0]);
			
			if (DEBUG) 
			{
				System.out.println("DummyTrustManager.checkClientTrusted()");		
				System.out.println("x509IssuerO= "+x509IssuerO);
			}
		} catch (Exception e) {
			// Failures while reading the issuer, such as an empty chain, are only printed and do
			// not stop the delegated check below.
			e.printStackTrace(System.err);
		}
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{		
		CertificateCenterVerifer cccv = CertificateCenterVerifer.instance();
		
		try 
		{
			if (DEBUG) 
			{
				System.out.println("DummyTrustManager.checkServerTrusted() = true");
				String x509IssuerO = cccv.getX509_IssuerO(chain[0]);
				System.out.println("algorithm= "+authType);		
				System.out.println("x509IssuerO= "+x509IssuerO);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() 
	{		
		try
		{
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// With no default manager available, report no accepted issuers rather than throw.
			return new X509Certificate[0];
		}
	}
}
