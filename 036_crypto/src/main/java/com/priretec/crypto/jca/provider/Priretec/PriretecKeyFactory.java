/*
 * Loads a private key from an extended key store on disk, for a PasswordAbleKeySpec only. The
 * concrete subclass supplies the directory, file extension and store type; engineGeneratePrivate
 * builds the file from them, loads it with the store password, and reads the entry with the key
 * password. Failures map to distinct exceptions for a missing file or entry, a wrong store
 * password and a wrong key password. Every other factory operation throws.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.BadKeyStorePasswordException;
import com.priretec.crypto.jca.ext.ExtendedKeyStore;
import com.priretec.crypto.jca.ext.PrivateKeyNotExistException;
import com.priretec.crypto.jca.spec.EBadKeyPassword;
import com.priretec.crypto.jca.spec.EBadKeyStorePassword;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Gives the private key of a key pair. Each private key lives in its own extended key store file,
 * named by the private key reference plus the store extension, in the key store path; the entry
 * inside has the public key reference as its alias.
 */
public abstract class PriretecKeyFactory extends KeyFactorySpi {

    private static final String PROVIDER_NAME = "Priretec";

    protected abstract String getKeyStorePath();

    protected abstract String getKeyStoreExtension();

    protected abstract String getExtendedKeyStoreType();

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof PasswordAbleKeySpec)) {
            throw new InvalidKeySpecException("Unsupported KeySpec");
        }
        PasswordAbleKeySpec spec = (PasswordAbleKeySpec) keySpec;
        String extension = getKeyStoreExtension();
        // A null extension adds nothing: reference "k1" with extension ".pks" gives "k1.pks", with
        // null just "k1".
        String fileName = spec.getPrivateKeyReference() + (extension == null ? "" : extension);
        String path = getKeyStorePath();
        // A null path leaves the name relative to the working directory.
        File storeFile = path == null ? new File(fileName) : new File(path, fileName);
        // Checked before loading so a missing store reports as a missing key rather than as a load
        // error.
        if (!storeFile.isFile()) {
            throw new PrivateKeyNotExistException();
        }
        ExtendedKeyStore store;
        try {
            // The store type is looked up in the Priretec provider only.
            store = ExtendedKeyStore.getInstance(getExtendedKeyStoreType(), PROVIDER_NAME);
            store.load(storeFile, spec.getStorePassword());
        } catch (BadKeyStorePasswordException ex) {
            throw new EBadKeyStorePassword();
        } catch (Exception ex) {
            throw (InvalidKeySpecException) new InvalidKeySpecException(ex.getMessage()).initCause(ex);
        }
        Key key;
        try {
            key = store.getPrivateKey(spec.getPublicKeyReference(), spec.getKeyPassword());
        } catch (UnrecoverableKeyException ex) {
            throw new EBadKeyPassword();
        } catch (Exception ex) {
            throw (InvalidKeySpecException) new InvalidKeySpecException(ex.getMessage()).initCause(ex);
        }
        // Also covers a null result when the alias has no private key.
        if (!(key instanceof PrivateKey)) {
            throw new PrivateKeyNotExistException();
        }
        return (PrivateKey) key;
    }

    /**
     * Public keys are read from the key stores, not made here.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        // Every operation other than engineGeneratePrivate throws, whatever the argument.
        throw new InvalidKeySpecException("Unsupported KeySpec");
    }

    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
        throw new InvalidKeySpecException("Unsupported KeySpec");
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported Key");
    }
}
