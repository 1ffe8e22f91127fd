/*
 * Service interface behind ExtendedKeyStore, instantiated by class name from a provider's
 * "KeyStore.<type>" property, so it needs a public no-argument constructor. Each wrapper method
 * forwards to the method of matching name. Implementations therefore decide how the entry kinds
 * (key pairs, signing keys with chains, certificates, public keys), the suspended flag and the
 * store format behave.
 */
package com.priretec.crypto.jca.ext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Enumeration;

public interface ExtendedKeyStoreSpi {
	
	Key engineGetPrivateKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException;
	
	PublicKey engineGetPublicKey(String alias) throws NoSuchAlgorithmException, InvalidKeySpecException;
	
	Certificate[] engineGetCertificateChain(String alias);
	
	Certificate engineGetCertificate(String alias);
	
	Date engineGetCreationDate(String alias);
	
	void engineSetKeyEntry(String alias, Key privKey, Key pubKey, char[] password) throws KeyStoreException;
	
	void engineSetKeyEntry(String alias, Key privKey, Key pubKey, char[] password, Date creationDate) throws KeyStoreException;
	
	void engineSetKeyEntry(String alias, byte[] privKey, byte[] pubKey) throws KeyStoreException;
	
	void engineSetKeyEntry(String alias, byte[] privKey, byte[] pubKey, Date creationDate) throws KeyStoreException;
	
	void engineSetSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException;
	
	void engineSetSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain, Date creationDate) throws KeyStoreException;
	
	void engineSetSigningKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException;
	
	void engineSetSigningKeyEntry(String alias, byte[] key, Certificate[] chain, Date date) throws KeyStoreException;
	
	void engineSetCertificateEntry(String alias, Certificate[] chain) throws KeyStoreException;
	
	void engineSetCertificateEntry(String alias, Certificate[] chain, Date date) throws KeyStoreException;
	
	void engineSetPublicKeyEntry(String alias, Key key, Date creationDate) throws KeyStoreException;
	
	void engineSetPublicKeyEntry(String alias, Key key) throws KeyStoreException;
	
	void engineDeleteEntry(String alias) throws KeyStoreException;
	
	Enumeration<String> engineAliases();
	
	boolean engineContainsAlias(String alias);
	
	int engineSize();
	
	void engineSetSuspended(String alias, boolean value);
	
	boolean engineIsSuspended(String alias);
	
	boolean engineIsPrivateKeyEntry(String alias);
	
	boolean engineIsSigningKeyEntry(String alias);
	
	boolean engineIsPublicKeyEntry(String alias);
	
	boolean engineIsCertificateEntry(String alias);
	
	String engineGetCertificateAlias(Certificate cert);
	
	String engineGetPublicKeyAlias(Key pubKey);
	
	void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException;
	
	/**
	 * Receives a null stream from ExtendedKeyStore.load() and whenever no store file name is
	 * known. It receives a null password only from load(); the other load paths pass a non-null
	 * placeholder.
	 */
	void engineLoad(InputStream stream, char[] password) 
			throws IOException, NoSuchAlgorithmException, CertificateException;
	
	/**
	 * ExtendedKeyStore uses this as the default location for store(char[]) and for loads without a
	 * stream. A null result makes those loads pass a null stream, and makes store(char[]) fail
	 * when it opens the file.
	 */
	String getStoreFileName();
}
