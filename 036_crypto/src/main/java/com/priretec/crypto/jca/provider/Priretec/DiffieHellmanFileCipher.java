/*
 * Encrypts or decrypts a stream or file for one or more public keys with the private key given to
 * engineInit. Calls go in order: optionally engineSetCipherAlgorithm, then engineInit to fix the
 * mode, private key and random source, then any number of engineTransform calls, and engineDispose
 * to drop the key. Each transform is routed to encrypt or decrypt by the stored mode; both spool
 * data through temporary files that are deleted in finally blocks. The archive layout ties encrypt
 * and decrypt together through the entry-name constants and the XML written by getParameters.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.ext.FileCipherSpi;
import com.priretec.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * File cipher "CryptoZip". The file is encrypted with a random session key of the cipher
 * algorithm; for each recipient the session key ("markant") is encrypted with a key agreed by
 * Diffie-Hellman between the sender's private key and the recipient's public key. The result is
 * a zip archive: one parameters entry per recipient, read back by DiffieHellmanParametersReader,
 * and the encrypted data. Decryption takes the receiver's private key and the sender's public keys.
 */
public final class DiffieHellmanFileCipher implements FileCipherSpi {

	private static final String DEFAULT_ALGORITHM = "DESede";
	private static final String KEY_AGREEMENT = "DiffieHellman";
	private static final String KEY_DIGEST = "SHA-256";
	/**
	 * Appended to the algorithm name for the data cipher only; the session-key wrapper is obtained
	 * by the bare algorithm name.
	 */
	private static final String MODE = "/CBC/PKCS5Padding";
	private static final String DATA_ENTRY = "data";
	/**
	 * Parameters entries are named key, index and .xml, e.g. key0.xml for the first public key.
	 */
	private static final String KEY_ENTRY = "key";
	private static final String KEY_ENTRY_EXTENSION = ".xml";
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Used only for encryption; decryption takes the algorithm named in each parameters entry.
	 */
	private String algName = DEFAULT_ALGORITHM;
	private int opmode;
	private PrivateKey privateKey;
	private SecureRandom random;

	/**
	 * Checks that the algorithm exists with CBC and PKCS5 padding before storing it, so a bad name
	 * fails here instead of mid-transform; on failure algName keeps its old value.
	 */
	public void engineSetCipherAlgorithm(String alg) throws NoSuchAlgorithmException {
		try {
			Cipher.getInstance(alg + MODE);
		} catch (GeneralSecurityException ex) {
			throw (NoSuchAlgorithmException) new NoSuchAlgorithmException("Алгоритм не найден. [Cipher." + alg + ']').initCause(ex);
		}
		algName = alg;
	}

	/**
	 * Rejects unknown modes, then initialises a throwaway KeyAgreement with the key so a key
	 * Diffie-Hellman cannot use fails now with InvalidKeyException; the fields are set only after
	 * both checks pass.
	 */
	public void engineInit(int _opmode, PrivateKey key, SecureRandom _random) throws KeyException {
		if (_opmode != FileCipher.ENCRYPT_MODE && _opmode != FileCipher.DECRYPT_MODE) {
			throw new KeyException("Неизвестный режим: " + _opmode);
		}
		try {
			KeyAgreement.getInstance(KEY_AGREEMENT).init(key);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyException(ex);
		}
		opmode = _opmode;
		privateKey = key;
		random = _random;
	}

	/**
	 * engineInit must be called again before further transforms.
	 */
	public void engineDispose() {
		privateKey = null;
		random = null;
	}

	public void engineTransform(File in, File out, PublicKey pubkey) throws IOException, InvalidKeyException {
		engineTransform(in, out, new PublicKey[] {pubkey});
	}

	/**
	 * Both files are closed whatever happens, the output before the input.
	 */
	public void engineTransform(File in, File out, PublicKey[] pubkeys) throws IOException, InvalidKeyException {
		InputStream is = new BufferedInputStream(new FileInputStream(in));
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
			try {
				engineTransform(is, os, pubkeys);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	public void engineTransform(InputStream in, OutputStream out, PublicKey pubkey) throws IOException, InvalidKeyException {
		engineTransform(in, out, new PublicKey[] {pubkey});
	}

	/**
	 * At least one public key is needed. InvalidKeyException passes through unchanged so callers
	 * can tell a key mismatch; every other security failure becomes an IOException with the same
	 * message and cause.
	 */
	public void engineTransform(InputStream in, OutputStream out, PublicKey[] pubkeys) throws IOException, InvalidKeyException {
		if (pubkeys == null || pubkeys.length == 0) {
			throw new InvalidKeyException("Нет открытых ключей");
		}
		try {
			if (opmode == FileCipher.ENCRYPT_MODE) {
				encrypt(in, out, pubkeys);
			} else {
				decrypt(in, out, pubkeys);
			}
		} catch (InvalidKeyException ex) {
			throw ex;
		} catch (GeneralSecurityException ex) {
			throw (IOException) new IOException(ex.getMessage()).initCause(ex);
		}
	}

	/**
	 * True for a zip archive holding the data entry and a first parameters entry.
	 */
	public boolean engineIsFileCrypted(File file) throws IOException {
		try {
			// A file that is not a zip gives ZipException and so false; other IO errors propagate.
			ZipFile zip = new ZipFile(file);
			try {
				// Only key0.xml is checked, as encryption always writes it for the first public
				// key.
				return zip.getEntry(DATA_ENTRY) != null && zip.getEntry(KEY_ENTRY + 0 + KEY_ENTRY_EXTENSION) != null;
			} finally {
				zip.close();
			}
		} catch (ZipException ex) {
			return false;
		}
	}

	private void encrypt(InputStream in, OutputStream out, PublicKey[] pubkeys) throws IOException, GeneralSecurityException {
		// One session key and one set of cipher parameters serve every recipient; only the
		// wrapping differs per key.
		KeyGenerator generator = KeyGenerator.getInstance(algName);
		generator.init(random);
		SecretKey sessionKey = generator.generateKey();
		Cipher cipher = Cipher.getInstance(algName + MODE);
		cipher.init(Cipher.ENCRYPT_MODE, sessionKey, random);
		// For CBC these parameters hold the IV; they go into every parameters entry so decryption
		// can init the cipher the same way.
		byte[] cipherParameters = cipher.getParameters().getEncoded();

		// The encrypted data is spooled to a temporary file because the parameters entries, which
		// come first in the archive, hold the length and CRC32 of the plain input, known only
		// after all of it is read.
		File data = File.createTempFile("cryptozip", ".tmp");
		try {
			CRC32 crc = new CRC32();
			long length = 0;
			OutputStream os = new BufferedOutputStream(new FileOutputStream(data));
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				int n;
				while ((n = in.read(buf)) != -1) {
					// CRC and length are taken over the plain bytes, which is what decrypt checks
					// after decrypting.
					crc.update(buf, 0, n);
					length += n;
					// update may return null while a block is incomplete; write skips it.
					write(os, cipher.update(buf, 0, n));
				}
				write(os, cipher.doFinal());
			} finally {
				os.close();
			}

			ZipOutputStream zos = new ZipOutputStream(out);
			// Entry i holds the session key wrapped with the key agreed with pubkeys[i], so the
			// entries follow the array order.
			for (int i = 0; i < pubkeys.length; i++) {
				Cipher wrapper = Cipher.getInstance(algName);
				wrapper.init(Cipher.WRAP_MODE, agreeKey(algName, pubkeys[i]));
				byte[] markant = wrapper.wrap(sessionKey);
				zos.putNextEntry(new ZipEntry(KEY_ENTRY + i + KEY_ENTRY_EXTENSION));
				zos.write(getParameters(length, crc.getValue(), markant, cipherParameters));
				zos.closeEntry();
			}
			zos.putNextEntry(new ZipEntry(DATA_ENTRY));
			InputStream is = new FileInputStream(data);
			try {
				is.transferTo(zos);
			} finally {
				is.close();
			}
			zos.closeEntry();
			// finish, not close, so the caller's stream stays open for the caller to close.
			zos.finish();
		} finally {
			data.delete();
		}
	}

	/**
	 * Reads the whole archive first: the data entry into a temporary file and every parameters
	 * entry into a reader, in whatever order they appear; other entries are ignored.
	 */
	private void decrypt(InputStream in, OutputStream out, PublicKey[] pubkeys) throws IOException, GeneralSecurityException {
		List<DiffieHellmanParametersReader> parameters = new ArrayList<DiffieHellmanParametersReader>();
		File data = File.createTempFile("cryptozip", ".tmp");
		File plain = File.createTempFile("cryptozip", ".tmp");
		try {
			boolean hasData = false;
			ZipInputStream zis = new ZipInputStream(in);
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				String name = entry.getName();
				if (DATA_ENTRY.equals(name)) {
					OutputStream os = new FileOutputStream(data);
					try {
						zis.transferTo(os);
					} finally {
						os.close();
					}
					hasData = true;
				} else if (name.startsWith(KEY_ENTRY) && name.endsWith(KEY_ENTRY_EXTENSION)) {
					DiffieHellmanParametersReader reader = new DiffieHellmanParametersReader();
					try {
						reader.runParse(new ByteArrayInputStream(zis.readAllBytes()));
					} catch (Exception ex) {
						throw (IOException) new IOException(ex.getMessage()).initCause(ex);
					}
					parameters.add(reader);
				}
			}
			// Both the data and at least one parameters entry are required.
			if (!hasData || parameters.isEmpty()) {
				throw new IOException("Файл не зашифрован в формате CryptoZip");
			}
			// Tries each parameters entry with each sender key; the first pair that yields a
			// verified plain file is copied out and ends the search, so when several pairs match
			// only the first in entry order is used.
			for (DiffieHellmanParametersReader reader : parameters) {
				for (int i = 0; i < pubkeys.length; i++) {
					// plain is rewritten on each attempt, so output from a failed try never
					// reaches out.
					if (decrypt(reader, pubkeys[i], data, plain)) {
						InputStream is = new FileInputStream(plain);
						try {
							is.transferTo(out);
						} finally {
							is.close();
						}
						return;
					}
				}
			}
			// Reached only when no pair verifies; engineTransform passes this exception on
			// unchanged.
			throw new InvalidKeyException("Файл зашифрован не для этих ключей");
		} finally {
			data.delete();
			plain.delete();
		}
	}

	/**
	 * False when the session key cannot be recovered with this pair of keys or the decrypted data
	 * does not match the stored length and checksum.
	 */
	private boolean decrypt(DiffieHellmanParametersReader reader, PublicKey pubkey, File data, File plain)
			throws IOException, GeneralSecurityException {
		// The algorithm comes from the entry, not from algName, so files made with another
		// algorithm still decrypt.
		String alg = reader.getAlgorithmName();
		Key sessionKey;
		try {
			Cipher wrapper = Cipher.getInstance(alg);
			wrapper.init(Cipher.UNWRAP_MODE, agreeKey(alg, pubkey));
			sessionKey = wrapper.unwrap(reader.getMarkant(), alg, Cipher.SECRET_KEY);
		} catch (InvalidKeyException ex) {
			return false;
		}
		AlgorithmParameters params = AlgorithmParameters.getInstance(alg);
		params.init(reader.getCipherParameters());
		Cipher cipher = Cipher.getInstance(alg + MODE);
		cipher.init(Cipher.DECRYPT_MODE, sessionKey, params);

		CRC32 crc = new CRC32();
		long length = 0;
		InputStream is = new BufferedInputStream(new FileInputStream(data));
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(plain));
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				int n;
				while ((n = is.read(buf)) != -1) {
					// write counts and checksums only non-null output, so length is the number of
					// plain bytes produced.
					length += write(os, crc, cipher.update(buf, 0, n));
				}
				length += write(os, crc, cipher.doFinal());
			} catch (BadPaddingException ex) {
				return false;
			} catch (IllegalBlockSizeException ex) {
				return false;
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		// Both the plain length and the CRC32 must match the values the sender stored.
		return length == reader.getFileLength() && crc.getValue() == reader.getCRCValue();
	}

	/**
	 * Key of the algorithm made from the digest of the Diffie-Hellman secret.
	 */
	private SecretKey agreeKey(String alg, PublicKey theirKey) throws GeneralSecurityException {
		// Uses the private key from engineInit and the other side's public key, so sender and
		// receiver reach the same secret from opposite key pairs. The SHA-256 digest gives 32
		// bytes, of which the first keyLength are used: e.g. a DESede key whose generated keys
		// encode to 24 bytes takes bytes 0 to 23. keyLength is learned by generating a throwaway
		// key and must not exceed 32.
		KeyAgreement agreement = KeyAgreement.getInstance(KEY_AGREEMENT);
		agreement.init(privateKey);
		agreement.doPhase(theirKey, true);
		byte[] digest = MessageDigest.getInstance(KEY_DIGEST).digest(agreement.generateSecret());
		int keyLength = KeyGenerator.getInstance(alg).generateKey().getEncoded().length;
		return new SecretKeySpec(digest, 0, keyLength, alg);
	}

	private byte[] getParameters(long length, long crc, byte[] markant, byte[] cipherParameters) throws IOException {
		// Builds the UTF-8 XML of a parameters entry with the current algName, plain length, CRC,
		// wrapped key and cipher parameters; decrypt reads these values back through
		// DiffieHellmanParametersReader.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parameters>\n");
		sb.append("<algorithm name=\"").append(algName).append("\"/>\n");
		sb.append("<filelength value=\"").append(length).append("\"/>\n");
		sb.append("<crc value=\"").append(crc).append("\"/>\n");
		sb.append("<markant hex=\"").append(StringTools.toHexString(markant)).append("\"/>\n");
		sb.append("<cipherparameters hex=\"").append(StringTools.toHexString(cipherParameters)).append("\"/>\n");
		sb.append("</parameters>\n");
		return sb.toString().getBytes("UTF-8");
	}

	private static void write(OutputStream os, byte[] bytes) throws IOException {
		if (bytes != null) {
			os.write(bytes);
		}
	}

	/**
	 * Feeds bytes into the CRC and the output and returns their count; null, as Cipher.update
	 * gives for short input, counts as zero.
	 */
	private static int write(OutputStream os, CRC32 crc, byte[] bytes) throws IOException {
		if (bytes == null) {
			return 0;
		}
		crc.update(bytes);
		os.write(bytes);
		return bytes.length;
	}
}
