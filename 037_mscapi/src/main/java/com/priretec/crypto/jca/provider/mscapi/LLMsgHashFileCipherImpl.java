/*
 * Encrypts and decrypts whole files through an LLHashedMsgCipher engine chosen at engineInit. The
 * provider and a default algorithm come from the AlgorithmClassLoader that loaded this class, when
 * it is one; otherwise engineSetCipherAlgorithm supplies the algorithm. transform gives the engine
 * one recipient certificate and both files. When decrypting, it also passes the version from the
 * first header byte, then calls feed(null).
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.FileCipherSpi;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public final class LLMsgHashFileCipherImpl implements FileCipherSpi {

    /**
     * Set by engineInit; transform reads the file version only when this equals
     * Cipher.DECRYPT_MODE.
     */
    private int opmode;

    /**
     * Created by engineInit and reused by every transform until engineDispose; calling transform
     * before engineInit throws NullPointerException.
     */
    private LLHashedMsgCipher engine;

    /**
     * Number of bytes getFileVersion must be able to read at the start of a file; only the first
     * byte is used as the version.
     */
    private static final int HEADER_LENGTH = 4;

    private MSProvider provider;

	private MSCryptoAlg cryptoAlg;

    /**
     * Returns null for any other class loader, so the no-argument constructor then gets a null
     * provider and a null algorithm.
     */
    static AlgorithmClassLoader getACL() {
        ClassLoader loader = LLMsgHashFileCipherImpl.class.getClassLoader();
        return (loader instanceof AlgorithmClassLoader)
            ? (AlgorithmClassLoader) loader
            : null;
    }

    static MSProvider getACLProvider() {
        AlgorithmClassLoader acl = getACL();
        MSProvider result = null;
        if (acl != null) {
            result = acl.getProvider();
        }
        return result;
    }

    static MSCryptoAlg getACLAlg() {
        AlgorithmClassLoader acl = getACL();
        MSCryptoAlg result = null;
        if (acl != null) {
            result = acl.getAlgorithm();
        }
        return result;
    }

    public LLMsgHashFileCipherImpl() {
        this(getACLProvider(), getACLAlg());
    }

    /**
     * A null cryptoAlg can be filled in later by engineSetCipherAlgorithm; a non-null one is never
     * replaced.
     */
    LLMsgHashFileCipherImpl(MSProvider provider, MSCryptoAlg cryptoAlg) {
        this.provider = provider;
		this.cryptoAlg = cryptoAlg;
    }

    public void engineSetCipherAlgorithm(String algName)
            throws NoSuchAlgorithmException {
    	// An algorithm that came from the class loader or the constructor wins, so the name is
    	// ignored once one is set.
    	if (cryptoAlg == null) {
    		this.cryptoAlg = new MSCryptoAlg(algName);
    	}
    }

    /*
     opmode
     ENCRYPT_MODE The cipher is initialized for encryption.
     DECRYPT_MODE The cipher is initialized for decryption.

     random
     The source of randomness.
    */
    public void engineInit(int opmode, PrivateKey privateKey, SecureRandom random)
            throws InvalidKeyException {
        if (!(privateKey instanceof MSCertPrivateKey)) {
            String msg = new StringBuffer("Should be MSCertPrivateKey: ") //$NON-NLS-1$
                .append(privateKey).toString();
            throw new InvalidKeyException(msg);
        }
        // The encoder receives cryptoAlg as it stands at this moment, so engineSetCipherAlgorithm
        // has to come before engineInit to take effect.
        MSCertificate ourCert = ((MSCertPrivateKey) privateKey).getCertificate();
        this.opmode = opmode;
        if (this.opmode == Cipher.ENCRYPT_MODE) {
    		engine = new LLHashedMsgCipherEncoder(provider, ourCert, cryptoAlg);
        } else {
    		engine = new LLHashedMsgCipherDecoder(provider, ourCert);
        }
    }

    /**
     * Closes the engine and clears it; engineInit must run again before the next transform.
     */
    public void engineDispose() {
        if (engine != null) {
            engine.close();
            engine = null;
        }
    }

	public void engineTransform(File in, File out, PublicKey pubkey)
            throws IOException, InvalidKeyException {
	    // A recipient certificate is needed only for encryption; in decrypt mode pubkey is not
	    // checked and may be null.
	    MSCertificate[] theirCerts = null;
	    if (this.opmode == Cipher.ENCRYPT_MODE) {
	        if (!(pubkey instanceof MSCertPublicKey)) {
	            String msg = "Should be MSCertPublicKey: " + pubkey;
	            throw new InvalidKeyException(msg);
	        }
	        theirCerts = new MSCertificate[1];
	        theirCerts[0] = ((MSCertPublicKey) pubkey).getCertificate();
	    }
	    transform(in, out, theirCerts);
    }

    public void engineTransform(File in, File out, PublicKey[] pubkeys)
            throws IOException, InvalidKeyException {
        // Unlike the single-key overload, this one checks every key in both modes.
        if (pubkeys == null || pubkeys.length == 0) {
            throw new InvalidKeyException("publicKeys.length==0");
        }
        MSCertificate theirCerts[] = new MSCertificate[pubkeys.length];
        for (int i = 0; i < pubkeys.length; i++) {
            if (!(pubkeys[i] instanceof MSCertPublicKey)) {
                String msg = "Should be MSCertPublicKey: publicKeys[" + i + "]= " + pubkeys[i];
                throw new InvalidKeyException(msg);
            }
            theirCerts[i] =
                    ((MSCertPublicKey) pubkeys[i]).getCertificate();
        }
        transform(in, out, theirCerts);
    }

	private void transform(File in, File out, MSCertificate[] theirCerts)
            throws IOException {
		engine.setTheirCert(theirCerts != null ? theirCerts[0] : null);  // INFO now work with one their cert only
		engine.setInputFile(in);
		engine.setOutputFile(out);
		if (this.opmode == Cipher.DECRYPT_MODE) {
		    // The version byte is read by a separate open of the input file before feeding starts.
		    engine.setFileVersion(getFileVersion(in));
		}
        try {
            // No stream is passed, because the engine has already been given both files.
            engine.feed(null);
		} catch (MSCryptoError ex) {
		    switch (ex.getErrorCode()) {
		    case -2146889711: // unexpected end of the encrypted data
		        throw (EOFException) new EOFException(ex.getMessage()).initCause(ex);
		    default:
		        throw ex;
		    }
		}
	}

    public boolean engineIsFileCrypted(File file)
            throws IOException {
        // Versions 1 and 2 count as encrypted. A missing file gives 0, and a file whose first read
        // returns fewer than four bytes throws IOException.
        int version = getFileVersion(file);
        return (version == 1 || version == 2);
    }

    private int getFileVersion(File file) throws IOException {
        if (file.exists()) {
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            try {
                byte buf[] = new byte[HEADER_LENGTH];
                int readed = is.read(buf);
                if (readed != HEADER_LENGTH) {
                    //NOT_TRL
                    throw new IOException("Прочитано неверное количество байт");
                }
                // The byte is widened with its sign, so a header byte 0x02 gives 2 and one above
                // 127 gives a negative value. The other three header bytes are ignored.
                return Integer.valueOf(buf[0]);
            } finally {
                is.close();
            }
        }
        return 0;
    }

    @Override
    public void engineTransform(InputStream in, OutputStream out, PublicKey pubkey)
            throws IOException, InvalidKeyException {
        throw new IOException("Not implemented yet!");
    }

    @Override
    public void engineTransform(InputStream in, OutputStream out, PublicKey[] pubkeys)
            throws IOException, InvalidKeyException {
        throw new IOException("Not implemented yet!");
    }

}
