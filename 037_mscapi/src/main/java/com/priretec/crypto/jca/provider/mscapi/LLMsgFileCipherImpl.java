/*
 * Encrypts or decrypts files and streams as MS Crypto API messages through the file-cipher SPI.
 * engineSetCipherAlgorithm picks the native algorithm id, and engineInit records the mode and gets
 * a provider context from our certificate. Each engineTransform overload narrows its arguments
 * down to transform, which builds an encoder or decoder, streams the input through feed and closes
 * the native handle in a finally block. engineIsFileCrypted opens a header-only decoder and treats
 * decoded recipient information as proof that the file is encrypted.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.FileCipherSpi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * File encryption implementation via MS Crypto API messages
 * 
 */
public final class LLMsgFileCipherImpl implements FileCipherSpi {

    /**
     * Native algorithm id; only the encoder uses it, so it has to be set before encrypting.
     */
    private int algId;

    /**
     * Only Cipher.ENCRYPT_MODE selects encoding; any other value is handled as decryption.
     */
    private int opmode;

    /**
     * Certificate behind the private key given to engineInit; decryption passes its handle to the
     * decoder.
     */
    private MSCertificate ourCert;

    /**
     * Provider context whose handle opens each native message; null before engineInit and after
     * engineDispose.
     */
    private MSProviderContext context;

    public void engineSetCipherAlgorithm(String algName)
            throws NoSuchAlgorithmException {
        algId = MSCryptoAlg.getAlgIdByName(algName);
    }

    /*
     opmode
     ENCRYPT_MODE The cipher is initialized for encryption.
     DECRYPT_MODE The cipher is initialized for decryption.

     random
     The source of randomness.
    */
    public void engineInit(int opmode, PrivateKey key, SecureRandom random)
            throws InvalidKeyException {
        // The mode is stored before the key check, so a rejected key still changes the mode of
        // this instance.
        this.opmode = opmode;
        if (!(key instanceof MSCertPrivateKey)) {
            String msg = "Should be MSCertPrivateKey: "
                + key;
            throw new InvalidKeyException(msg);
        }
        ourCert = ((MSCertPrivateKey) key).getCertificate();

        // Encryption needs a context bound to the certificate's private key link, and a
        // certificate without one is rejected. Decryption gets a context from the certificate
        // itself.
        if (this.opmode == Cipher.ENCRYPT_MODE) {
            MSCertificate.PrivateKeyLink privkeyLink =
                    ourCert.getPrivateKeyLink();
            if (privkeyLink != null) {
                context =
                        MSProviderContextFactory.getInstance()
                        .getMSProviderContext(privkeyLink);
            } else {
                throw new InvalidKeyException(//NOT_TRL
                        "\u0412 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0435 \u043e\u0442" +
                        "\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0441\u0441\u044b\u043b" +
                        "\u043a\u0430 \u043d\u0430 \u0437\u0430\u043a\u0440\u044b\u0442\u044b\u0439 \u043a\u043b\u044e\u0447");
            }
        } else {
            context =
                MSProviderContextFactory.getInstance()
                    .getMSProviderContext(ourCert);
        }
    }

    /**
     * Only drops the references; message handles are already closed inside transform.
     */
    public void engineDispose() {
        if (context != null) {
            context = null;
        }
        ourCert = null;
    }

    public void engineTransform(File in, File out, PublicKey publicKey)
            throws IOException, InvalidKeyException {
        engineTransform(in, out, new PublicKey[] {publicKey});
    }

    public void engineTransform(File in, File out, PublicKey[] publicKeys)
            throws IOException, InvalidKeyException {
        // The input is opened first and closed last, so if opening the output fails, the outer
        // finally still closes the input.
        InputStream is = new BufferedInputStream(new FileInputStream(in));
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
            try {
                engineTransform(is, os, publicKeys);
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    public void engineTransform(InputStream in, OutputStream out, PublicKey pubkey)
            throws IOException, InvalidKeyException {
        PublicKey[] theirCerts = new PublicKey[1];
        theirCerts[0] = pubkey;
        engineTransform(in, out, theirCerts);
    }

    public void engineTransform(InputStream in, OutputStream out, PublicKey[] publicKeys)
            throws IOException, InvalidKeyException {
        // Stays null when decrypting, because the decoder is opened with our certificate instead
        // of recipient certificates.
        MSCertificate theirCerts[] = null;
        if (this.opmode == Cipher.ENCRYPT_MODE) { // Encryption
            if (publicKeys.length == 0) {
                throw new InvalidKeyException("publicKeys.length==0");
            }
            theirCerts = new MSCertificate[publicKeys.length];
            // Each key must wrap an MS certificate; the first one that does not aborts with its
            // index in the message, for example publicKeys[1].
            for (int i = 0; i < publicKeys.length; i++) {
                if (!(publicKeys[i] instanceof MSCertPublicKey)) {
                    String msg = "Should be MSCertPublicKey: publicKeys[" + i + "]= " + publicKeys[i];
                    throw new InvalidKeyException(msg);
                }
                theirCerts[i] =
                        ((MSCertPublicKey) publicKeys[i]).getCertificate();
            }
        }
        transform(in, out, theirCerts);
    }

    private void transform(InputStream is, OutputStream os, MSCertificate[] theirCerts)
            throws IOException, EOFException {
        LLMsgCipher engine;
        if (this.opmode == Cipher.ENCRYPT_MODE) {
            // is.available() is passed as the expected data length, that is, the byte count the
            // stream reports as readable without blocking.
            engine = new LLMsgCipherEncoder(context.getHandle(), algId, theirCerts, is.available(), os);
        } else {
            engine = new LLMsgCipherDecoder(context.getHandle(), ourCert.getHandle(), is.available(), os);
        }
        try {
            // feed marks only the last block it reads as final.
            engine.feed(is);
        } catch (MSCryptoError ex) {
            // MSCryptoError passes without a throws clause, so it is unchecked. The one code below
            // becomes an EOFException with the native error as its cause, and any other code
            // propagates unchanged.
            switch (ex.getErrorCode()) {
            case -2146889711: // unexpected end of the encrypted data
                throw (EOFException) new EOFException(ex.getMessage()).initCause(ex);
            default:
                throw ex;
            }
        } finally {
            // Closing here releases the native message handle even when feeding fails.
            engine.close();
        }
    }

    public boolean engineIsFileCrypted(File file)
            throws IOException {
        // A missing file is reported as not encrypted without being read.
        boolean result = file.exists();
        if (result) {
            try {
                // This decoder throws RecipientInfoDecoded as soon as it parses recipient data.
                // That exception is caught below and leaves result true, while an MSCryptoError
                // sets it to false.
                LLMsgCipher engine = new LLMsgCipherDecoder((int) file.length());
                try {
	                FileInputStream is = new FileInputStream(file);
	                try {
	                    byte[] nextBuf = new byte[LLMsgCipher.BUF_SIZE];
	                    // Only the first read, at most BUF_SIZE (4096) bytes, reaches the decoder,
	                    // and it is never marked final.
	                    int nextLen = is.read(nextBuf);
	                    if (nextLen > 0) {  // (!= -1)
	                        engine.update(nextBuf, 0, nextLen, false);
	                    }
	                } finally {
	                    is.close();
	                }
                } finally {
                    engine.close();
                }
            } catch (MSCryptoError ex) {
                result = false; //Header is damaged to decode it
            } catch (RecipientInfoDecoded ex) {
            }
        }
        return result;
    }

}
