/*
 * KeySpec that names a key pair by string references plus an algorithm name instead of holding key
 * material. getKeyReference and getPrivateKeyReference return the same field.
 */
package com.priretec.crypto.jca.spec;

import java.security.spec.KeySpec;

public class ReferenceKeySpec implements KeySpec 
{
	private String publicKeyReference;
	private String privateKeyReference;
	private String algName;

	public ReferenceKeySpec(String ref, String alg) 
	{
		this.privateKeyReference=ref;
		this.publicKeyReference=ref;
		this.algName=alg;
	}
	public ReferenceKeySpec(String publicRef, String privateRef, String alg) 
	{
		this.publicKeyReference=publicRef;
		this.privateKeyReference=privateRef;
		// A null or empty private reference falls back to the public one, so ("pub", "", "RSA")
		// gives "pub" for both references.
		if ((privateKeyReference==null)||(privateKeyReference.length()==0))
			privateKeyReference=publicKeyReference;
		this.algName=alg;
	}

	public String getKeyReference() 
	{
		return privateKeyReference;
	}

	public String getPublicKeyReference() 
	{
		return publicKeyReference;
	}

	public String getPrivateKeyReference() 
	{
		return privateKeyReference;
	}
	
	public String getAlgName() {
		return algName;
	}

}
