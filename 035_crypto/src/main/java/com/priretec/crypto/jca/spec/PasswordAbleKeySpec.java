/*
 * Reference key spec that also carries a key store password and a per-key password as char arrays,
 * in both the single-reference and the public/private-reference forms.
 */
package com.priretec.crypto.jca.spec;

public class PasswordAbleKeySpec extends ReferenceKeySpec 
{
	/**
	 * The arrays are kept and returned as given, so a caller that clears its array after
	 * construction also clears what the getters return.
	 */
	private char[] storePassword;
	private char[] keyPassword;

	public PasswordAbleKeySpec(String keyRef, String alg, char[] _storePassword, char[] _keyPassword) 
	{
		super(keyRef,alg);
		this.storePassword=_storePassword;
		this.keyPassword=_keyPassword;
	}
	public PasswordAbleKeySpec(String publicKeyRef, String privateKeyRef,String alg, char[] _storePassword, char[] _keyPassword) 
	{
		super(publicKeyRef, privateKeyRef,alg);
		this.storePassword=_storePassword;
		this.keyPassword=_keyPassword;
	}

	public char[] getStorePassword() 
	{
		return this.storePassword;
	}

	public char[] getKeyPassword() 
	{
		return this.keyPassword;
	}

}
