/*
 * Adapts the JCA key store interface to an extended key store of this provider, which each
 * subclass chooses by type and backs with a file. Every engine method goes through getStore, which
 * creates the extended store on first use and keeps it for the life of this object. Loading and
 * storing use the caller's stream, or the subclass's store file when the stream is null. Key
 * lookups return a private key only when a password is given.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.ExtendedKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Enumeration;

/**
 * JCA key store over an extended key store of this provider (type getExtendedKeyStoreType()),
 * kept in the file getStoreFileName(). getKey gives the public key of an entry when no password
 * is given.
 */
public abstract class PriretecKeyStore extends KeyStoreSpi {

    private static final String PROVIDER_NAME = "Priretec";

    /**
     * Created lazily by getStore and stays null until the first engine call.
     */
    private ExtendedKeyStore store;

    /**
     * May return null; then load(null, ...) starts an empty store and store(null, ...) fails.
     */
    public abstract String getStoreFileName();

    protected abstract String getExtendedKeyStoreType();

    private ExtendedKeyStore getStore() {
        if (store == null) {
            try {
                // Any lookup failure, such as an unknown type or a missing provider, becomes an
                // unchecked ProviderException, because engine methods such as engineGetCertificate
                // cannot throw checked security exceptions.
                store = ExtendedKeyStore.getInstance(getExtendedKeyStoreType(), PROVIDER_NAME);
            } catch (GeneralSecurityException ex) {
                throw new ProviderException(ex);
            }
        }
        return store;
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        ExtendedKeyStore ks = getStore();
        // A private key is returned only when a password is given and the entry is a private or
        // signing key entry. With a null password, or for any other entry, the public key is
        // returned instead, so getKey(alias, null) on a signing entry yields its public key.
        if (password != null && (ks.isPrivateKeyEntry(alias) || ks.isSigningKeyEntry(alias))) {
            return ks.getPrivateKey(alias, password);
        }
        try {
            return ks.getPublicKey(alias);
        } catch (InvalidKeySpecException ex) {
            // The key spec failure is rethrown as the checked exception that engineGetKey
            // declares, with the original as its cause.
            throw (UnrecoverableKeyException) new UnrecoverableKeyException(ex.getMessage()).initCause(ex);
        }
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        return getStore().getCertificateChain(alias);
    }

    public Certificate engineGetCertificate(String alias) {
        return getStore().getCertificate(alias);
    }

    public Date engineGetCreationDate(String alias) {
        return getStore().getCreationDate(alias);
    }

    /**
     * A private key is kept with its certificate chain, a public key alone.
     */
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        // A private key needs a non-empty chain. A private key with a null or empty chain falls
        // through to the exception, as does any key that is neither private nor public.
        if (key instanceof PrivateKey && chain != null && chain.length != 0) {
            getStore().setSigningKeyEntry(alias, key, password, chain);
        } else if (key instanceof PublicKey) {
            getStore().setPublicKeyEntry(alias, key);
        } else {
            throw new KeyStoreException("Нет открытого ключа");
        }
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        getStore().setSigningKeyEntry(alias, key, chain);
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // The single certificate is stored as a one-element chain.
        getStore().setCertificateEntry(alias, new Certificate[] {cert});
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException {
        getStore().deleteEntry(alias);
    }

    public Enumeration<String> engineAliases() {
        return getStore().aliases();
    }

    public boolean engineContainsAlias(String alias) {
        return getStore().containsAlias(alias);
    }

    public int engineSize() {
        return getStore().size();
    }

    public boolean engineIsKeyEntry(String alias) {
        ExtendedKeyStore ks = getStore();
        // Any of the three key kinds counts as a key entry.
        return ks.isPrivateKeyEntry(alias) || ks.isSigningKeyEntry(alias) || ks.isPublicKeyEntry(alias);
    }

    public boolean engineIsCertificateEntry(String alias) {
        ExtendedKeyStore ks = getStore();
        // Signing entries are excluded so that no alias returns true both here and in
        // engineIsKeyEntry.
        return ks.isCertificateEntry(alias) && !ks.isSigningKeyEntry(alias);
    }

    public String engineGetCertificateAlias(Certificate cert) {
        return getStore().getCertificateAlias(cert);
    }

    /**
     * A null stream writes the store file.
     */
    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // Only a stream opened here is closed afterwards; a stream passed in by the caller stays
        // the caller's to close.
        OutputStream os = stream == null ? new FileOutputStream(getStoreFile()) : stream;
        try {
            getStore().store(os, password);
        } catch (KeyStoreException ex) {
            // KeyStoreException is not among the declared exceptions, so it is carried as the
            // cause of an IOException.
            throw (IOException) new IOException(ex.getMessage()).initCause(ex);
        } finally {
            if (stream == null) {
                os.close();
            }
        }
    }

    /**
     * A null stream reads the store file; a store file that does not exist yet gives an empty
     * store.
     */
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        InputStream is = stream;
        if (is == null) {
            String fileName = getStoreFileName();
            // A missing file name, or a path that is not an existing regular file, starts an empty
            // store through the stream-less load. This lets the first run work before any store
            // file exists.
            if (fileName == null || !new File(fileName).isFile()) {
                getStore().load();
                return;
            }
            is = new FileInputStream(fileName);
        }
        try {
            getStore().load(is, password);
        } finally {
            // Closes the file stream opened above, but never a stream the caller passed in.
            if (stream == null) {
                is.close();
            }
        }
    }

    private File getStoreFile() throws IOException {
        String fileName = getStoreFileName();
        // Unlike load, store has no fallback for a missing name, so storing with a null stream
        // fails here.
        if (fileName == null) {
            throw new IOException("Не указан файл хранилища ключей");
        }
        return new File(fileName);
    }
}
