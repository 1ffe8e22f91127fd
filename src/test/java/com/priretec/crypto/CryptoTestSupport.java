/*
 * Prepares the crypto layer for tests and builds the keys, certificates and store files they need.
 * start runs at most once per JVM, guarded by the synchronized started flag: it rebuilds the Keys
 * folder in the working directory, copies the shipped trusted store into it and runs the
 * CryptoInit stint. After that, tests make key pairs with keyPair and sign certificates with
 * certificate or selfSigned. They then write entries into the provider's extended stores through
 * updateStore, finding the store files through Security properties (property, privateStore).
 */
package com.priretec.crypto;

import com.priretec.crypto.jca.ext.ExtendedKeyStore;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Runs the crypto start-up stint once per test run with the settings in home/ (Config/crypto.cfg,
 * config/providers.xml); the key store files named there are made afresh under the tests' working
 * folder, with the empty trusted store that home/ ships.
 */
final class CryptoTestSupport {

    /**
     * Used for every certificate made here and by SignatureTest for its own signatures, so the
     * issuer keys passed to certificate must be DSA keys.
     */
    static final String SIGN_ALGORITHM = "SHA1withDSA";
    static final char[] PUBLIC_STORE_PASSWORD = "".toCharArray();
    /**
     * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000; the L makes the arithmetic long, so
     * 365 * DAY = 31,536,000,000 does not overflow int.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Set only after CryptoInit has finished, so a start that throws is tried again by the next
     * caller.
     */
    private static boolean started;
    /**
     * Seeded from the clock and incremented for each certificate, so certificates made in one run
     * get distinct serial numbers.
     */
    private static long serial = System.currentTimeMillis();

    private CryptoTestSupport() {
    }

    /**
     * Synchronized with the started check, so test classes that start at the same time still run
     * the start-up stint once.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // home is resolved against the basedir system property when it is set, else against the
        // working directory; getAbsoluteFile makes the cfg paths below absolute.
        File home = new File(System.getProperty("basedir", "."), "home").getAbsoluteFile();
        File keys = new File("Keys");
        // Dropping the old tree means every run starts without private or public store files, so
        // updateStore creates them anew.
        deleteTree(keys);
        new File(keys, "Private").mkdirs();
        // The trusted store is the one file taken from home/; REPLACE_EXISTING lets the copy
        // succeed even if a file is already there.
        Files.copy(new File(home, "Keys/trusted.ks").toPath(), new File(keys, "trusted.ks").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        ConfigProp prop = new ConfigProp();
        prop.setProperty(CryptoInit.KEY_CRYPTO_CONFIG, new File(home, "Config/crypto.cfg").getPath());
        prop.setProperty("CryptoProviders", new File(home, "config/providers.xml").getPath());
        // CryptoInit receives the crypto cfg under KEY_CRYPTO_CONFIG and the provider list under
        // CryptoProviders; started is set only if execute returns normally.
        new CryptoInit(prop).execute();
        started = true;
    }

    /**
     * A size of 0 or below skips initialize and leaves the provider's default size, as
     * FileCipherTest does for DiffieHellman.
     */
    static KeyPair keyPair(String algorithm, int size) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        if (size > 0) {
            generator.initialize(size);
        }
        return generator.generateKeyPair();
    }

    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
            Date notBefore, Date notAfter) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial++));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setNotBefore(notBefore);
        generator.setNotAfter(notAfter);
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm(SIGN_ALGORITHM);
        // Signed with issuerKey, so selfSigned passes the subject's own private key.
        return generator.generate(issuerKey);
    }

    static X509Certificate selfSigned(String subject, KeyPair pair) throws Exception {
        Date now = new Date();
        // Valid from one day before now to 365 days after, e.g. made at noon today it is valid
        // from noon yesterday, so it is already valid when used.
        return certificate(subject, pair.getPublic(), subject, pair.getPrivate(),
                new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY));
    }

    /**
     * Opens an extended store of the provider from its file (an absent file gives an empty store),
     * lets the caller fill it and writes it back.
     */
    static void updateStore(String type, File file, char[] password, StoreUpdate update) throws Exception {
        // type picks the kind of extended store, such as ExtCipherKS or ExtSignKS in the tests.
        ExtendedKeyStore store = ExtendedKeyStore.getInstance(type, "Priretec");
        if (file.isFile()) {
            store.load(file, password);
        } else {
            store.load();
        }
        update.apply(store);
        // The file is opened only after update has run, so an update that throws leaves the old
        // file as it was; the whole store, with the entries loaded earlier, is written back.
        OutputStream os = new FileOutputStream(file);
        try {
            store.store(os, password);
        } finally {
            os.close();
        }
    }

    /**
     * A missing property makes Security.getProperty return null and the File constructor throw
     * NullPointerException.
     */
    static File property(String name) {
        return new File(Security.getProperty(name));
    }

    static File privateStore(String pathProperty, String extProperty, String reference) {
        // The reference and the extension are joined with no separator, so the extension property
        // must carry its own dot if the file name needs one.
        return new File(Security.getProperty(pathProperty), reference + Security.getProperty(extProperty));
    }

    /**
     * Returns the varargs array itself, in the form setSigningKeyEntry and setCertificateEntry
     * take.
     */
    static Certificate[] chain(Certificate... certs) {
        return certs;
    }

    /**
     * Called by updateStore between load and store, with the store already loaded.
     */
    interface StoreUpdate {
        void apply(ExtendedKeyStore store) throws Exception;
    }

    /**
     * Deletes depth-first because a folder must be empty before it can be deleted; listFiles gives
     * null for plain files and absent paths, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
