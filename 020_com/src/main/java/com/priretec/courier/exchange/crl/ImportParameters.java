/*
 * Mutable bean that holds the settings for one CRL import: the source file or directory, the sign
 * and crypto algorithms, and the flag for creating upgrade documents. The edit dialog changes it
 * in place through its setters, and the caller then reads the same object.
 */
package com.priretec.courier.exchange.crl;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.sign.SignAlgorithm;

import java.io.File;

public class ImportParameters
{
	
	private File file;
	
	private SignAlgorithm signAlgorithm;
	
	private CryptoAlgorithm cryptoAlgorithm;
	
	private boolean createUpgrade;
	
	public ImportParameters(File file, SignAlgorithm signAlgorithm, CryptoAlgorithm cryptoAlgorithm, boolean createUpgrade)
	{
		this.file = file;
		this.signAlgorithm = signAlgorithm;
		this.cryptoAlgorithm = cryptoAlgorithm;
		this.createUpgrade = createUpgrade;
	}

	public CryptoAlgorithm getCryptoAlgorithm()
	{
		return cryptoAlgorithm;
	}

	public void setCryptoAlgorithm(CryptoAlgorithm cryptoAlgorithm)
	{
		this.cryptoAlgorithm = cryptoAlgorithm;
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public SignAlgorithm getSignAlgorithm()
	{
		return signAlgorithm;
	}

	public void setSignAlgorithm(SignAlgorithm signAlgorithm)
	{
		this.signAlgorithm = signAlgorithm;
	}

	public boolean isCreateUpgrade()
	{
		return createUpgrade;
	}

	public void setCreateUpgrade(boolean createUpgrade)
	{
		this.createUpgrade = createUpgrade;
	}

    /**
     * Fixed label that does not depend on any field value.
     */
    public String toString() {
    	return "Параметры списка отозванных сертификатов";
    }

}
