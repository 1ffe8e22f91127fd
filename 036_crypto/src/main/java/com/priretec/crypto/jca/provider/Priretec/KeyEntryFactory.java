/*
 * Rebuilds key store entries from a DataInputStream, reading the fields that the KeyEntry write
 * methods produce. createKeyEntry dispatches on a type code the caller has already read, and each
 * creator then reads the date, length-prefixed byte blocks and, for certificate entries, a chain
 * in which each certificate is preceded by its type name. Certificate factories are cached by type
 * name in the caller's cfs map, so sharing one map across entries reuses them. Negative lengths
 * and allocations that run out of memory are turned into IOExceptions, so a damaged store fails as
 * a read error.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Map;

public class KeyEntryFactory {

	private static KeyEntryFactory instance;

	private KeyEntryFactory() {
		super();
	}
	
	/**
	 * Created on the first call. The factory holds no state of its own, and the certificate
	 * factory cache lives in the caller's map.
	 */
	public static KeyEntryFactory getInstance() {
		if (instance == null)
			instance = new KeyEntryFactory();
		return instance;
	}

	KeyEntry createKeyEntry(int type, DataInputStream dis, int xVersion, Map cfs)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		KeyEntry entry;

		if (type == KeyEntry.PRIVATE_TYPE) {
			entry = createPrivateKeyEntry(dis);
			
		} else if (type == KeyEntry.PUBLIC_TYPE) {
			entry = createPublicKeyEntry(dis);
			
		} else if (type == KeyEntry.SIGNING_TYPE) {
			entry = createSigningKeyEntry(dis, xVersion, cfs);
			
		} else if (type == KeyEntry.CERTIFICATE_TYPE) {
			entry = createTrustedKeyEntry(dis, xVersion, cfs);
			
		} else {
			// A code other than the four KeyEntry type constants, for example 0 or 5, means the
			// stream is damaged or is not positioned at an entry.
			throw new IOException("Нераспознанное вхождение в хранилище!");
		}
		
		return entry;
	}

	private KeyEntry createTrustedKeyEntry(DataInputStream dis, int xVersion, Map cfs)
			throws IOException, CertificateException {
		
		TrustedCertificateEntry entry = new TrustedCertificateEntry();
		
		entry.date = new Date(dis.readLong());

		try {
			// The array size comes from the stream, so a count too large to allocate becomes an
			// IOException and no error escapes the loader.
			entry.chain = new Certificate[readLength(dis)];
		} catch (OutOfMemoryError e) {
			throw new IOException("Слишком много сертификатов в хранилище!");
		}

		for (int j = 0; j < entry.chain.length; j++) {

			// The type name comes before each certificate, so it is read again for every element
			// of the chain, not once per chain.
			CertificateFactory cf = getCertificateFactory(xVersion, dis, cfs);

			try {
				int certificateLength = readLength(dis);
				byte[] encoded = new byte[certificateLength];
				dis.readFully(encoded);
				ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
				try {
					entry.chain[j] = cf.generateCertificate(bais);
				} finally {
					bais.close();
				}
			} catch (OutOfMemoryError e) {
				throw new IOException("Сертификат слишком большой!");
			}
		}
		
		// The suspended flag is present only from store version 3; for older stores the field
		// keeps its default.
		if (xVersion >= ExtendedPriretecKeyStore.VERSION_3) {
			entry.suspended = dis.readBoolean();
		}

		return entry;
	}

	private KeyEntry createSigningKeyEntry(DataInputStream dis, int xVersion, Map cfs)
			throws IOException, CertificateException {
		CertificateEntry entry = new CertificateEntry();
		
		entry.date = new Date(dis.readLong());

		try {
			// The private key bytes stay encrypted as read and are decrypted only later, through
			// KeyEntry.getPrivateKey.
			entry.protectedPrivKey = new byte[readLength(dis)];
		} catch (OutOfMemoryError e) {
			throw new IOException("Размер ключа слишком большой");
		}
		dis.readFully(entry.protectedPrivKey);

		try {
			entry.chain = new Certificate[readLength(dis)];
		} catch (OutOfMemoryError e) {
			throw new IOException("Слишком много сертификатов в хранилище!");
		}
		for (int j = 0; j < entry.chain.length; j++) {

			CertificateFactory cf = getCertificateFactory(xVersion, dis, cfs);

			try {
				int certificateLength = readLength(dis);
				byte[] encoded = new byte[certificateLength];
				dis.readFully(encoded);
				ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
				try {
					entry.chain[j] = cf.generateCertificate(bais);
				} finally {
					bais.close();
				}
			} catch (OutOfMemoryError e) {
				throw new IOException("Сертификат слишком большой!");
			}
		}
		if (xVersion >= ExtendedPriretecKeyStore.VERSION_3) {
			entry.suspended = dis.readBoolean();
		}

		return entry;
	}

	// Store versions below 2 carry no certificate type, so their certificates cannot be read
	private CertificateFactory getCertificateFactory(int xVersion, DataInputStream dis, Map cfs)
			throws IOException, CertificateException {
		CertificateFactory cf = null;
		if (xVersion >= ExtendedPriretecKeyStore.VERSION_2) {
			String certType = dis.readUTF();
			// A cache hit skips the provider lookup, and a new type name is looked up once and
			// stored, so cfs must be mutable.
			if (cfs.containsKey(certType)) {
				
				cf = (CertificateFactory) cfs.get(certType);
			} else {
				cf = CertificateFactory.getInstance(certType);
				cfs.put(certType, cf);
			}
		}
		if (cf == null)
			throw new IOException("Не указан тип сертификата в хранилище!");
		
		return cf;
	}

	private static int readLength(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		// Zero is allowed and gives an empty array; only negative values, such as a damaged int of
		// -1, are rejected.
		if (len < 0)
			throw new IOException("Некорректная длина данных в хранилище!");
		return len;
	}

	private KeyEntry createPublicKeyEntry(DataInputStream dis)
			throws IOException {
		PublicKeyEntry entry = new PublicKeyEntry();

		entry.date = new Date(dis.readLong());

		try {
			entry.pubKey = new byte[readLength(dis)];
			dis.readFully(entry.pubKey);
		} catch (OutOfMemoryError e) {
			throw new IOException("Слишком большой размер открытого ключа!");
		}

		// The algorithm name follows the key bytes, which matches KeyEntry.writePublicKey.
		entry.alg = dis.readUTF();

		return entry;
	}
	
	private KeyEntry createPrivateKeyEntry(DataInputStream dis)
			throws IOException {
		PrivateKeyEntry entry = new PrivateKeyEntry();
		
		entry.date = new Date(dis.readLong());
		
		try {
			int len = readLength(dis);
			entry.protectedPrivKey = new byte[len];
		} catch (OutOfMemoryError e) {
			throw new IOException("Слишком большой размер закрытого ключа!");
		}
		// readFully throws EOFException if the stream ends before len bytes are read, so a
		// truncated entry is never accepted silently.
		dis.readFully(entry.protectedPrivKey);
		
		try {
			// The public key follows the protected private key, the same order that
			// PrivateKeyEntry.writeKeyEntry writes.
			entry.pubKey = new byte[readLength(dis)];
			dis.readFully(entry.pubKey);
		} catch (OutOfMemoryError e) {
			throw new IOException("Слишком большой размер открытого ключа!");
		}
		
		entry.alg = dis.readUTF();
	
		return entry;
	}

}
