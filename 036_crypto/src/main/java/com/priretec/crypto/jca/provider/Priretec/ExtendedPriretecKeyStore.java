/*
 * Keeps key store entries in memory, keyed by alias, and reads and writes them as one binary
 * stream protected by a password-keyed SHA digest. The setters build PrivateKeyEntry,
 * CertificateEntry, TrustedCertificateEntry or PublicKeyEntry objects; those taking a Key encrypt
 * the private key with KeyProtector. The byte-array setters accept bytes that already parse as
 * EncryptedPrivateKeyInfo. Setters, delete, store and load lock the shared entries map; the
 * lookups read it without locking. engineStore always writes version 3, while engineLoad accepts
 * versions 1 to 3 and hands each record to KeyEntryFactory.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.asn.pkcs.EncryptedPrivateKeyInfo;
import com.priretec.crypto.jca.ext.BadKeyStoreException;
import com.priretec.crypto.jca.ext.BadKeyStorePasswordException;
import com.priretec.crypto.jca.ext.ExtendedKeyStoreSpi;
import com.priretec.crypto.jca.ext.KeyProtector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ExtendedPriretecKeyStore implements ExtendedKeyStoreSpi {

	
    /**
     * Stream header: this magic value and then the version, each written as a 4-byte big-endian
     * int.
     */
    public static final int MAGIC = 0xfeedfeed;
    public static final int VERSION_1 = 0x01;
    public static final int VERSION_2 = 0x02;
    public static final int VERSION_3 = 0x03;

	/**
	 * Alias-to-entry map shared by every method; its HashMap ordering decides enumeration, store
	 * and alias-search order.
	 */
	private Map<String, KeyEntry> entries = new HashMap<String, KeyEntry>(1);

    /**
     * Returns null for an unknown alias; otherwise the entry's own getPrivateKey decides how the
     * password is used.
     */
    public Key engineGetPrivateKey(String alias, char[] password) throws
    	NoSuchAlgorithmException, UnrecoverableKeyException {
    	Object entry = entries.get(alias);	   
    	Key result = null;
		if (entry != null) 
			result = ((KeyEntry)entry).getPrivateKey(password);
		return result;
    }
    
    public PublicKey engineGetPublicKey(String alias) throws NoSuchAlgorithmException, InvalidKeySpecException {
    	Object entry = entries.get(alias);	   
    	PublicKey pubKey = null;
		if (entry != null) 
			pubKey = ((KeyEntry)entry).getPublicKey();
		return pubKey;
    }
    
    /**
     * Only certificate-bearing entries have a chain; private-key and public-key entries give null.
     */
    public Certificate[] engineGetCertificateChain(String alias) {
    	Object entry = entries.get(alias);	   
    	Certificate[] result = null;
		if ((entry != null) && (entry instanceof AbstractCertificateEntry)) 
			result = ((AbstractCertificateEntry)entry).getCertificateChain();
		return result;
	}

	public Certificate engineGetCertificate(String alias) {			
    	Certificate result = null;
    	Object entry = entries.get(alias);	   
		if ((entry != null) && (entry instanceof AbstractCertificateEntry)) {
			result = ((AbstractCertificateEntry)entry).getCertificate();
		}
		return result;
    }

    /**
     * Returns a copy, so callers cannot change the stored creation date.
     */
    public Date engineGetCreationDate(String alias) {
    	Object entry = entries.get(alias);
    	if (entry != null) 
			return new Date(((KeyEntry)entry).date.getTime());
    	else return null;
    }
    
    public void engineSetKeyEntry(String alias, Key privKey, Key pubKey, char[] password)
		throws KeyStoreException {
		engineSetKeyEntry(alias, privKey, pubKey, password, new Date());
	}
 
    public void engineSetKeyEntry(String alias, byte[] privKey, byte[] pubKey)
		throws KeyStoreException {
		engineSetKeyEntry(alias, privKey, pubKey, new Date());
	}
	    
    public void engineSetSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		throws KeyStoreException {
		engineSetSigningKeyEntry(alias, key, password, chain, new Date());
	}
 
    public void engineSetSigningKeyEntry(String alias, byte[] key, Certificate[] chain)
		throws KeyStoreException {
		engineSetSigningKeyEntry(alias, key, chain, new Date());
	}
    
    public void engineSetCertificateEntry(String alias, Certificate[] chain) throws KeyStoreException {
        engineSetCertificateEntry(alias, chain, new Date());
    }

	public void engineSetPublicKeyEntry(String alias, Key key) throws KeyStoreException {
		engineSetPublicKeyEntry(alias, key, new Date());
	}
	
	/**
	 * Stores the algorithm name and a copy of the encoded key, replacing any entry of any kind
	 * under the same alias.
	 */
	public void engineSetPublicKeyEntry(String alias, Key key, Date creationDate) throws KeyStoreException {	
		synchronized(entries) {
			PublicKeyEntry entry = new PublicKeyEntry();
			entry.date = creationDate;
			entry.alg = key.getAlgorithm();
			entry.pubKey = key.getEncoded().clone();
		    entries.put(alias, entry);
		}
	}

	/**
	 * A signing entry under this alias cannot be overwritten. An existing trusted entry gets only
	 * its chain replaced and keeps its original date; any other entry kind is replaced by a new
	 * trusted entry carrying creationDate.
	 */
	public void engineSetCertificateEntry(String alias, Certificate[] chain, Date creationDate) throws KeyStoreException {
    	synchronized(entries) {    	
    		Object entry = entries.get(alias);
			if(entry instanceof CertificateEntry)
		   		throw new KeyStoreException("Невозможно переписать личный сертификат!");
			TrustedCertificateEntry trustedCertificateEntry;
			if (entry instanceof TrustedCertificateEntry) {
		   		trustedCertificateEntry = (TrustedCertificateEntry)entry;
		    	trustedCertificateEntry.chain = chain.clone();
			} else {
		   		trustedCertificateEntry = new TrustedCertificateEntry();
		   		if (chain != null) {
			    	trustedCertificateEntry.chain = chain.clone();
				}
			    trustedCertificateEntry.date = creationDate;
			}
			entries.put(alias, trustedCertificateEntry);
	    }
    }

    /**
     * The private key is encrypted under the password, and the chain is copied when given. The new
     * entry replaces whatever the alias held before.
     */
    public void engineSetSigningKeyEntry(String alias, Key key, char[] password, Certificate[] chain, Date creationDate)
		throws KeyStoreException {
		try {
	    	synchronized(entries) {    	
		    	CertificateEntry entry = new CertificateEntry();
			    entry.date = creationDate;
			    KeyProtector keyProtector = new KeyProtector(password);
			    try {
		    		entry.protectedPrivKey = keyProtector.protect(key);
				} finally {
					keyProtector.dispose();
				}
	    		if (chain != null) 
	    			entry.chain = chain.clone();
			    entries.put(alias, entry);
			}
		} catch (NoSuchAlgorithmException nsae) {
		   throw new KeyStoreException("Не найден алгоритм защиты закрытого ключа");
	    }
	}
 
    public void engineSetSigningKeyEntry(String alias, byte[] key, Certificate[] chain, Date creationDate) throws KeyStoreException {
    	synchronized(entries) {
	    	try {
	   			// The parsed object is discarded; parsing only checks the bytes, and the stored
	   			// value is a clone of the raw input.
	   			new EncryptedPrivateKeyInfo(key);
	    	} catch (IOException ioe) {
	    		throw new KeyStoreException("Ключ не зашифрован как EncryptedPrivateKeyInfo");
			}
		    CertificateEntry entry = new CertificateEntry();
		    entry.date = creationDate;
	    	entry.protectedPrivKey = key.clone();

			if (chain != null) {
	    		entry.chain = chain.clone();
			}
			entries.put(alias, entry);
	    }
    }

    /**
     * The private key is protected before the public key is checked, so a null pubKey throws and
     * leaves the map unchanged.
     */
    public void engineSetKeyEntry(String alias, Key privKey, Key pubKey, char[] password, Date creationDate)
		throws KeyStoreException {
		PrivateKeyEntry entry = new PrivateKeyEntry();
		try {
	    	synchronized(entries) {
		    	entry.date = creationDate;
			    KeyProtector keyProtector = new KeyProtector(password);
			    try {
		    		entry.protectedPrivKey = keyProtector.protect(privKey);
				} finally {
					keyProtector.dispose();
				}
				if(pubKey != null) {
			    	entry.pubKey = pubKey.getEncoded();
			    	entry.alg = pubKey.getAlgorithm();
			    	entries.put(alias, entry);
				} else throw new KeyStoreException("Нет открытого ключа");
			}
		} catch (NoSuchAlgorithmException nsae) {
		   throw new KeyStoreException("Не найден алгоритм защиты закрытого ключа");
	    }
	}
 
    /**
     * Same validation as the byte-array signing setter; the stored entry's alg is left unset here.
     */
    public void engineSetKeyEntry(String alias, byte[] privKey, byte[] pubKey, Date creationDate) throws KeyStoreException {
    	synchronized(entries) {
	    	try {
	    		new EncryptedPrivateKeyInfo(privKey);
	    	} catch (IOException ioe) {
	    		throw new KeyStoreException("Ключ не зашифрован как EncryptedPrivateKeyInfo");
			}
			PrivateKeyEntry entry = new PrivateKeyEntry();
			entry.date = creationDate;
	    	entry.protectedPrivKey = privKey.clone();
		    if(pubKey != null) {
		    	entry.pubKey = pubKey.clone();		    	
		    	entries.put(alias, entry);
		    } else throw new KeyStoreException("Нет открытого ключа");
	    }
    }

    public void engineDeleteEntry(String alias)
		throws KeyStoreException {
       synchronized(entries) {
           entries.remove(alias);
       }
    }

    public Enumeration<String> engineAliases() {
       return new KeyEnumerator();
    }
	
    /**
     * Walks the live key set, so adding or removing entries during enumeration makes the HashMap
     * iterator throw ConcurrentModificationException.
     */
    class KeyEnumerator implements Enumeration<String> {
        Iterator<String> iter;

        KeyEnumerator() {        	
            iter = entries.keySet().iterator();    
        }

        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        public String nextElement() {
            return iter.next();
        }
    }

   public boolean engineContainsAlias(String alias) {
       return entries.containsKey(alias);
   }

   public int engineSize() {
       return entries.size();
   }

   /**
    * The entry object is put back under its own alias; an unknown alias is ignored.
    */
   public void engineSetSuspended(String alias, boolean value) {
		Object entry = entries.get(alias);
		if ((entry != null) && (entry instanceof AbstractCertificateEntry)) 
			((AbstractCertificateEntry)entry).setSuspended(value);
		if (entry != null)
    		entries.put(alias, (KeyEntry)entry);
    }
    
    public boolean engineIsSuspended(String alias) {
		Object entry = entries.get(alias);
		boolean result = false;
		if ((entry != null) && (entry instanceof AbstractCertificateEntry)) 
			result = ((AbstractCertificateEntry)entry).isSuspended();
		return result;
    }
   
   public boolean engineIsPrivateKeyEntry(String alias) {
       Object entry = entries.get(alias);
       return ((entry != null) && (entry instanceof PrivateKeyEntry));
   }

   public boolean engineIsSigningKeyEntry(String alias) {
       Object entry = entries.get(alias);
       return ((entry != null) && (entry instanceof CertificateEntry));
   }

   public boolean engineIsPublicKeyEntry(String alias) {
       Object entry = entries.get(alias);
       return ((entry != null) && (entry instanceof PublicKeyEntry));
   }

   public boolean engineIsCertificateEntry(String alias) {
       Object entry = entries.get(alias);
       return ((entry != null) && (entry instanceof AbstractCertificateEntry));
   }
   
   /**
    * Compares every certificate of every chain with equals and keeps overwriting result. The
    * returned alias is the last matching entry in map iteration order, or null if none match.
    */
   public String engineGetCertificateAlias(Certificate cert) {
       String result = null;
       for (Iterator<Map.Entry<String, KeyEntry>> i = entries.entrySet().iterator(); i.hasNext(); ) {
           Map.Entry<String, KeyEntry> mapEntry = i.next();
           String alias = mapEntry.getKey();
           Object entry = mapEntry.getValue();
           if(entry instanceof AbstractCertificateEntry) {
	 	      Certificate[] certs = ((AbstractCertificateEntry)entry).getCertificateChain();
	           for (int j=0; j<certs.length; j++) {
	               if (certs[j].equals(cert)) {
	                   result = alias;
	                   break;
	               }
	           }
	       }
       }
       return result;
   }

   /**
    * Only PublicKeyEntry objects are searched, by byte comparison of encoded forms; the last match
    * in iteration order is returned.
    */
   public String engineGetPublicKeyAlias(Key pubKey) {
       String result = null;
       for (Iterator<Map.Entry<String, KeyEntry>> i = entries.entrySet().iterator(); i.hasNext(); ) {
           Map.Entry<String, KeyEntry> mapEntry = i.next();
           String alias = mapEntry.getKey();
           Object entry = mapEntry.getValue();
	    	if(!(entry instanceof PublicKeyEntry)) continue; 
		    byte[] keyElem = ((PublicKeyEntry)entry).pubKey; 
		    if(Arrays.equals(keyElem, pubKey.getEncoded())) {
                   result = alias;
	       }
       }
       return result;
   }

    /**
     * Layout: magic, version 3, entry count, each entry as written by writeKeyEntry, then the
     * digest. The digest covers the password prefix plus every byte written before it.
     */
    public void engineStore(OutputStream stream, char[] password)
		throws IOException, NoSuchAlgorithmException, CertificateException {
    	synchronized(entries) {
    		if (password == null) {
    	        throw new IllegalArgumentException("Необходимо указать пароль!");
			}
    		MessageDigest md = getPreKeyedHash(password);
    		 DataOutputStream dos = new DataOutputStream(new DigestOutputStream(stream, md));
    		dos.writeInt(MAGIC);
    		dos.writeInt(VERSION_3);
    		dos.writeInt(entries.size());
    		Iterator<Map.Entry<String, KeyEntry>> it = entries.entrySet().iterator();
		    while (it.hasNext()) {
		   	Map.Entry<String, KeyEntry> mapEntry = it.next();
		    String alias = mapEntry.getKey();
		    Object entry = mapEntry.getValue();
		    ((KeyEntry)entry).writeKeyEntry(dos, alias, VERSION_3);
		    } 
		    // SHA here is SHA-1, so 20 digest bytes follow the entries. An empty store is 12
		    // header bytes plus 20, which is 32 bytes.
		    byte [] digest = md.digest();
		    dos.write(digest);
		    // The stream is flushed but not closed; the caller owns it.
		    dos.flush();
    	}
    }

    public void engineLoad(InputStream stream, char[] password)
		throws IOException, NoSuchAlgorithmException, CertificateException {
		// A null stream leaves the current entries untouched.
		if (stream == null)	return;
		synchronized(entries) {
		    MessageDigest md = null;
		    DataInputStream dis;
		    // Without a password no digest is computed, and the trailing digest bytes are never
		    // read or checked.
		    if (password != null) {
				md = getPreKeyedHash(password);
		   		dis = new DataInputStream(new DigestInputStream(stream, md));
		    } else {
		    	dis = new DataInputStream(stream);
			}
		    Map cfs = null;
		    int xMagic = dis.readInt();
		    int xVersion = dis.readInt();
		    // Any other magic or version rejects the stream before the current entries are
		    // cleared.
		    if ((xMagic != MAGIC) || (xVersion != VERSION_1 && xVersion != VERSION_2 && xVersion != VERSION_3))  
		    	throw new BadKeyStoreException();
		    // Version 1 passes a null map to the factory; later versions share one map across all
		    // records of this load.
		    if (xVersion > VERSION_1) {
				cfs = new HashMap(3);
		    }
		    // Entries are cleared before reading, so a failure partway leaves only the records
		    // read so far.
		    entries.clear();
		    int count = dis.readInt();
		    for (int i=0; i<count; i++) {
				int type = dis.readInt();
				String alias = dis.readUTF();
				// Each record is an int type and a UTF alias, followed by a body the factory
				// parses; a null result skips the record.
				KeyEntry entry = KeyEntryFactory.getInstance().createKeyEntry(type, dis, xVersion, cfs);
				if (entry != null) {
					entries.put(alias, entry);
		   	    }
		    }
	    	// Runs after all records, so the digest is compared only once every byte before it has
	    	// been hashed.
	    	checkPassword(password, md, dis);
		}
    }

	/**
	 * Reads exactly computed.length stored bytes and throws BadKeyStorePasswordException at the
	 * first mismatch. Too few bytes makes readFully throw EOFException.
	 */
	private void checkPassword(char[] password, MessageDigest md, DataInputStream dis) throws IOException {
		if (password != null) {
		    byte[] computed = md.digest();
		    byte[] actual = new byte[computed.length];
		    dis.readFully(actual);
		    for (int i=0; i<computed.length; i++) {
				if (computed[i] != actual[i]) {
				    throw new BadKeyStorePasswordException();
				}
		    }
		}
	}

    /**
     * Produces a digest already fed with the password and a fixed string, so load and store hash
     * identical prefixes for the same password.
     */
    private MessageDigest getPreKeyedHash(char[] password)
		throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA");
		// Each char becomes two bytes, high byte first: 'A' (0x0041) gives 0x00, 0x41, so a 3-char
		// password gives 6 bytes.
		byte[] passwdBytes = new byte[password.length * 2];
		for (int i=0, j=0; i<password.length; i++) {
		   passwdBytes[j++] = (byte)(password[i] >> 8);
		   passwdBytes[j++] = (byte)password[i];
		}
		md.update(passwdBytes);
		// The temporary copy of the password bytes is zeroed once the digest has consumed it.
		for (int i=0; i<passwdBytes.length; i++) {
		   passwdBytes[i] = 0;
		}
		md.update("Mighty Mouse".getBytes("UTF8"));
		return md;
    }
}
