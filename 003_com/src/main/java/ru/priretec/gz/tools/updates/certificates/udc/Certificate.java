/*
 * Adds the name of the certificate store a certificate came from to the base certificate bean.
 * Alias, certificate and signature algorithm name go to the parent constructors, and clone carries
 * the store name into the copy.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.security.cert.X509Certificate;

public class Certificate extends ru.priretec.gz.tools.updates.beans.Certificate 
{
	protected String store;

	/**
	 * Sets only the store; no alias or certificate is passed to the parent.
	 */
	public Certificate (String store) {
		this.store = store;
	}

	public Certificate (String store, String alias, MSCertificate msCertificate, String signatureAlgorithmName) {
		super(alias, msCertificate, signatureAlgorithmName);
		this.store = store;
	}
	
	public Certificate (String store, String alias, X509Certificate x509Certificate, String signatureAlgorithmName) {
		super(alias, x509Certificate, signatureAlgorithmName);
		this.store = store;
	}
	
	public String getStore() {
		return store;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Certificate c = null;
		try {
			c = (Certificate)super.clone();
			c.store = this.store;
		} catch (CloneNotSupportedException e) {
		}
		return c;
	}
}
