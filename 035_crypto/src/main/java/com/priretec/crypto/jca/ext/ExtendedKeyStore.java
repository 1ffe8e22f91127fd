/*
 * Wraps a provider-supplied ExtendedKeyStoreSpi, found through the Security provider list by the
 * property "KeyStore.<type>", and forwards each entry, query and persistence call to it. File
 * loads go through a static cache keyed by File. After a successful file load, the spi is recorded
 * with the file's length and modification time. A later load of the same unchanged file swaps this
 * wrapper's spi for the cached one instead of reading the file again. So the spi a wrapper
 * delegates to can change during load, and wrappers that load the same file end up sharing one
 * spi.
 */
package com.priretec.crypto.jca.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class ExtendedKeyStore {
	
	/**
	 * Shared by every instance and never cleared here. An entry is reused only while the file's
	 * length and modification time match the recorded ones, so rewriting or replacing the file
	 * makes the next load read it again.
	 */
	private static final Map<File, KeyStoreInfo> loadedStores = new HashMap<File, KeyStoreInfo>(2);
	
	/**
	 * Not final because checkLoaded may replace it with a cached spi. Every delegating method uses
	 * whichever spi the last load selected.
	 */
	private ExtendedKeyStoreSpi	keyStoreSpi;
	private Provider 			provider;
	private String 				type;

	private ExtendedKeyStore(ExtendedKeyStoreSpi spi, Provider p, String _type)
	{
		keyStoreSpi = spi;
		provider	= p;
		type		= _type;
	}

	/**
	 * Walks providers in Security preference order and wraps the first spi whose class is named by
	 * that provider's "KeyStore.<type>" property. Any Exception raised in the search, including
	 * the NoSuchAlgorithmException thrown inside the try, is caught and replaced by
	 * KeyStoreException, so that is the only checked failure a caller sees. A provider whose named
	 * class fails to load ends the search there, since the exception leaves the loop.
	 */
	public static final ExtendedKeyStore getInstance(String type) throws KeyStoreException
	{
		try {

			Provider[] providers = Security.getProviders();

			if (providers == null || providers.length == 0)
				throw new NoSuchAlgorithmException("No providers installed");

			for (int i = 0; i < providers.length; i++) {

				ExtendedKeyStoreSpi spi = loadSpi(providers[i], type);

				if (spi != null)
					return new ExtendedKeyStore(spi, providers[i], type);
			}

			throw new NoSuchAlgorithmException("Algorithm not found. [KeyStore." + type + "]");
		}
		catch (Exception e) {
		}

		throw new KeyStoreException("Реализация хранилища ключей: " + type + " не найдена");
	}

	/**
	 * Looks only in the named provider. A missing property, a class that fails to load or
	 * instantiate, and linkage errors all end in NoSuchAlgorithmException. An unknown provider
	 * name gives NoSuchProviderException.
	 */
	public static final ExtendedKeyStore getInstance(String type, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		Provider p = Security.getProvider(provider);

		if (p == null)
			throw new NoSuchProviderException("Provider not found. [" + provider + "]");

		try {
			ExtendedKeyStoreSpi spi = loadSpi(p, type);

			if (spi != null)
				return new ExtendedKeyStore(spi, p, type);
		}
		catch (LinkageError e) {
		}
		catch (Exception e) {
		}

		throw new NoSuchAlgorithmException("Algorithm not found. [KeyStore." + type + "]");
	}

	/**
	 * Returns null when the provider has no "KeyStore.<type>" property. Otherwise it loads the
	 * class with Class.forName and instantiates it through its no-argument constructor. A class
	 * that does not implement ExtendedKeyStoreSpi fails with ClassCastException.
	 */
	private static ExtendedKeyStoreSpi loadSpi(Provider p, String type) throws Exception {

		String class_name = p.getProperty("KeyStore." + type);

		if (class_name == null)
			return null;

		return (ExtendedKeyStoreSpi)Class.forName(class_name).newInstance();
	}

	public final Provider 	getProvider()	{ return provider; }
	public final String		getType()		{ return type; }

	public Key getPrivateKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
	{
		return keyStoreSpi.engineGetPrivateKey(alias, password);
	}

	public PublicKey getPublicKey(String alias) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		return keyStoreSpi.engineGetPublicKey(alias);
	}

	public Certificate[] getCertificateChain(String alias)
	{
		return keyStoreSpi.engineGetCertificateChain(alias);
	}

	public Certificate getCertificate(String alias)
	{
		return keyStoreSpi.engineGetCertificate(alias);
	}

	public Date getCreationDate(String alias)
	{
		return keyStoreSpi.engineGetCreationDate(alias);
	}

	public void setKeyEntry(String alias, Key privKey, Key pubKey, char[] password) throws KeyStoreException
	{
		keyStoreSpi.engineSetKeyEntry(alias, privKey, pubKey, password);
	}

	public void setKeyEntry(String alias, byte[] privKey, byte[] pubKey) throws KeyStoreException
	{
		keyStoreSpi.engineSetKeyEntry(alias, privKey, pubKey);
	}

	public void setSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
	{
		keyStoreSpi.engineSetSigningKeyEntry(alias, key, password, chain);
	}

	public void setSigningKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
	{
		keyStoreSpi.engineSetSigningKeyEntry(alias, key, chain);
	}

	public void setCertificateEntry(String alias, Certificate[] chain) throws KeyStoreException
	{
		keyStoreSpi.engineSetCertificateEntry(alias, chain);
	}

	public void setPublicKeyEntry(String alias, Key key) throws KeyStoreException
	{
		keyStoreSpi.engineSetPublicKeyEntry(alias, key);
	}

	public void setPublicKeyEntry(String alias, Key key, Date creationDate) throws KeyStoreException
	{
		keyStoreSpi.engineSetPublicKeyEntry(alias, key, creationDate);
	}

	public void setCertificateEntry(String alias, Certificate[] chain, Date creationDate) throws KeyStoreException
	{
		keyStoreSpi.engineSetCertificateEntry(alias, chain, creationDate);
	}

	public void setSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain, Date creationDate)
			throws KeyStoreException {

		keyStoreSpi.engineSetSigningKeyEntry(alias, key, password, chain, creationDate);
	}

	public void setSigningKeyEntry(String alias, byte[] key, Certificate[] chain, Date creationDate) throws KeyStoreException
	{
		keyStoreSpi.engineSetSigningKeyEntry(alias, key, chain, creationDate);
	}

	public void setKeyEntry(String alias, Key privKey, Key pubKey, char[] password, Date creationDate) throws KeyStoreException
	{
		keyStoreSpi.engineSetKeyEntry(alias, privKey, pubKey, password, creationDate);
	}

	public void setKeyEntry(String alias, byte[] privKey, byte[] pubKey, Date creationDate) throws KeyStoreException
	{
		keyStoreSpi.engineSetKeyEntry(alias, privKey, pubKey, creationDate);
	}

	public void deleteEntry(String alias) throws KeyStoreException
	{
		keyStoreSpi.engineDeleteEntry(alias);
	}

	public Enumeration<String> aliases()
	{
		return keyStoreSpi.engineAliases();
	}

	public boolean containsAlias(String alias)
	{
		return keyStoreSpi.engineContainsAlias(alias);
	}

	public int size()
	{
		return keyStoreSpi.engineSize();
	}
	
	public void setSuspended(String alias, boolean value)
	{
		keyStoreSpi.engineSetSuspended(alias, value);
	}
	
	public boolean isSuspended(String alias)
	{
		return keyStoreSpi.engineIsSuspended(alias);
	}

	public boolean isPrivateKeyEntry(String alias)
	{
		return keyStoreSpi.engineIsPrivateKeyEntry(alias);
	}

	public boolean isSigningKeyEntry(String alias)
	{
		return keyStoreSpi.engineIsSigningKeyEntry(alias);
	}

	public boolean isPublicKeyEntry(String alias)
	{
		return keyStoreSpi.engineIsPublicKeyEntry(alias);
	}

	public boolean isCertificateEntry(String alias)
	{
		return keyStoreSpi.engineIsCertificateEntry(alias);
	}

	public String getCertificateAlias(Certificate cert)
	{
		return keyStoreSpi.engineGetCertificateAlias(cert);
	}

	public String getPublicKeyAlias(Key pubKey)
	{
		return keyStoreSpi.engineGetPublicKeyAlias(pubKey);
	}

	public void store(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException {
		keyStoreSpi.engineStore(stream, password);
	}
	
	/**
	 * Writes to the file named by the spi, truncating it first, and closes the stream even if
	 * engineStore throws. The cache entry is not updated, so a write that changes the file's
	 * length or modification time makes the next file load read it afresh; for example, an entry
	 * recorded at 2048 bytes no longer matches a file that now holds 2100.
	 */
	public void store(char[] password)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException {
		String storeFileName = keyStoreSpi.getStoreFileName();
		OutputStream stream = new FileOutputStream(storeFileName);
		try {
			keyStoreSpi.engineStore(stream, password);
		}
		finally {
			stream.close();
		}
	}

	/**
	 * Returns at once, without reading or checking the password, when the cache holds this
	 * unchanged file; the cached spi then replaces this wrapper's own. Otherwise it reads through
	 * the stream overload, which substitutes for a null password. The file is recorded only after
	 * engineLoad succeeds, because an exception skips the put.
	 */
	public void load(File file, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		if (checkLoaded(file))
			return;
		
		InputStream stream = new FileInputStream(file);
		
		try {
			load(stream, password);
		}
		finally {
			stream.close();
		}

		loadedStores.put(file, new KeyStoreInfo(keyStoreSpi, file));
	}
	
	/**
	 * Hands null for both stream and password straight to the spi, bypassing the store-file
	 * lookup, the placeholder password and the cache.
	 */
	public void load() throws IOException, NoSuchAlgorithmException, CertificateException
	{
		keyStoreSpi.engineLoad(null, null);
	}

	/**
	 * A caller-supplied stream is read but left open for the caller to close.
	 */
	public void load(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
	{
		InputStream storeStream = stream;
		boolean streamWasNull = false;
		File loadedFile = null;
		
		// With no stream, the spi's own store file is used and the cache is consulted. If the spi
		// names no file, engineLoad receives a null stream.
		if(storeStream == null) {
			String storeFileName = keyStoreSpi.getStoreFileName();
			if(storeFileName != null) {
				File ksfile = new File(storeFileName);
				if (checkLoaded(ksfile))
					return;
				storeStream = new FileInputStream(ksfile);
				loadedFile = ksfile;
				streamWasNull = true;
			}
		}
		
		// A null password becomes the shared placeholder, so the spi never sees null on this path.
		char[] storePassword = password == null ? IPasswordRecovery.DUMMY_PASSWORD : password;
		
		try {
			keyStoreSpi.engineLoad(storeStream, storePassword);
		}
		finally {
			// Closes only the stream this method opened itself.
			if(streamWasNull)
				storeStream.close();
		}
		
		// Only loads from the spi's own file are cached, since a caller's stream has no file to
		// track.
		if (loadedFile != null)
			loadedStores.put(loadedFile, new KeyStoreInfo(keyStoreSpi, loadedFile));
	}
	
	/**
	 * Lookup uses File.equals, which compares path names, so two different paths to the same file
	 * get separate cache entries.
	 */
	private boolean checkLoaded(File ksFile) {
		KeyStoreInfo info = loadedStores.get(ksFile);
		
		if (info != null && info.isFileValid(ksFile)) {
			keyStoreSpi = info.getExtendedKeyStore();
			return true;
		}
		
		return false;
	}
	
    /**
     * Pairs a loaded spi with its source file. It is a non-static inner class, created only from
     * this wrapper's load methods.
     */
    private class KeyStoreInfo {
    	private ExtendedKeyStoreSpi store;
    	private File 				storeFile;
    	// file state at load time, used to detect later changes
    	private long				storeLength;
    	private long				storeLastModified;
    	
    	KeyStoreInfo(ExtendedKeyStoreSpi _store, File _storeFile) {
    		store		= _store;
    		storeFile	= _storeFile;
    		storeLength			= _storeFile.length();
    		storeLastModified	= _storeFile.lastModified();
    	}
    	
    	ExtendedKeyStoreSpi getExtendedKeyStore() 	{ return store; }
    	
    	/**
    	 * A deleted file reports 0 for both length and modification time, so it no longer matches
    	 * an existing file that was recorded earlier. Loading then fails when the file is opened.
    	 */
    	boolean isFileValid(File file) {
    		return 	storeLength == file.length() && 
    				storeLastModified == file.lastModified() && 
    				storeFile.equals(file);
    	}
    }
}
