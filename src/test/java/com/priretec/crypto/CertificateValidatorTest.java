/*
 * Starts the crypto setup once and puts a self-signed centre certificate into the trusted store.
 * Each test then writes key chains into the public sign store with publish or updateStore, and
 * check loads a PriretecSignKS key store and asks a CertificateValidator to check the chain for
 * one alias. Both stores are written under file names read from configuration, so the store loaded
 * in check reads what the test wrote. Every test uses its own aliases because the stores keep
 * their entries from one test to the next.
 */
package com.priretec.crypto;

import static com.priretec.crypto.CryptoTestSupport.DAY;
import static com.priretec.crypto.CryptoTestSupport.PUBLIC_STORE_PASSWORD;
import static com.priretec.crypto.CryptoTestSupport.SIGN_ALGORITHM;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.priretec.crypto.jca.ext.CertificateValidator;
import com.priretec.crypto.jca.ext.EKeySuspended;
import com.priretec.crypto.jca.ext.ENotValidKey;
import com.priretec.crypto.jca.ext.NotTrustedCertificateException;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The validator of the public sign store: a key's chain must lead to a certificate of the trusted
 * store and be within its dates.
 */
class CertificateValidatorTest {

    /** Password of the trusted store, as the validator opens it. */
    static final char[] TRUSTED_STORE_PASSWORD = "com.priretec.crypto.keystore.PriretecKeyStore.class".toCharArray();

    /**
     * One centre key pair, created once, issues the valid chains in every test, so its trusted
     * entry stays the right one throughout.
     */
    static KeyPair centre;
    static X509Certificate centreCertificate;

    @BeforeAll
    static void start() throws Exception {
        CryptoTestSupport.start();
        centre = CryptoTestSupport.keyPair("DSA", 1024);
        centreCertificate = CryptoTestSupport.selfSigned("CN=Удостоверяющий центр", centre);
        // The trusted entry centre holds only the centre's own certificate.
        CryptoTestSupport.updateStore("PriretecTrustedKS", CryptoTestSupport.property("Priretec.PublicKey.TrustedStoreFileName"),
                TRUSTED_STORE_PASSWORD, store -> store.setCertificateEntry("centre", new Certificate[] {centreCertificate}));
    }

    /**
     * Puts a key's chain (its own certificate, then the one the issuer gave) into the public sign
     * store.
     */
    static void publish(String alias, KeyPair issuer, String issuerName, long notAfterDays, boolean suspended) throws Exception {
        KeyPair pair = CryptoTestSupport.keyPair("DSA", 1024);
        Date now = new Date();
        // The certificate is valid from 30 days ago until notAfterDays from now; passing -1 puts
        // its end one day in the past.
        X509Certificate issued = CryptoTestSupport.certificate("CN=" + alias, pair.getPublic(), issuerName, issuer.getPrivate(),
                new Date(now.getTime() - 30 * DAY), new Date(now.getTime() + notAfterDays * DAY));
        // The chain starts with the key's self-signed certificate, followed by the certificate the
        // issuer signed, which is the link to a trusted centre.
        Certificate[] chain = {CryptoTestSupport.selfSigned("CN=" + alias, pair), issued};
        CryptoTestSupport.updateStore("ExtSignKS", CryptoTestSupport.property(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME),
                PUBLIC_STORE_PASSWORD, store -> {
                    store.setCertificateEntry(alias, chain);
                    // Suspension is stored per alias, next to the chain.
                    store.setSuspended(alias, suspended);
                });
    }

    static void check(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PriretecSignKS");
        // The store is loaded without a stream or password, so it finds its data through
        // configuration.
        keyStore.load(null, null);
        CertificateValidator validator = CertificateValidator.getInstance("PriretecSignKS");
        validator.setKeyStore(keyStore);
        // The alias fills both of the first two arguments, and the store password is the public
        // store's.
        validator.checkCertificateChain(new PasswordAbleKeySpec(alias, alias, SIGN_ALGORITHM, PUBLIC_STORE_PASSWORD, null));
    }

    @Test
    void certificateIssuedByATrustedCentrePasses() throws Exception {
        publish("valid", centre, "CN=Удостоверяющий центр", 365, false);
        check("valid");
    }

    @Test
    void expiredUntrustedOrSuspendedCertificateIsRefused() throws Exception {
        publish("expired", centre, "CN=Удостоверяющий центр", -1, false);
        assertThrows(ENotValidKey.class, () -> check("expired"));

        KeyPair other = CryptoTestSupport.keyPair("DSA", 1024);
        // The issuer is not in the trusted store, so a chain that is in date is still refused with
        // ENotValidKey.
        publish("untrusted", other, "CN=Другой центр", 365, false);
        assertThrows(ENotValidKey.class, () -> check("untrusted"));

        KeyPair own = CryptoTestSupport.keyPair("DSA", 1024);
        // A chain of one self-signed certificate, with no issued certificate, fails with
        // NotTrustedCertificateException instead of ENotValidKey.
        X509Certificate selfSigned = CryptoTestSupport.selfSigned("CN=alone", own);
        CryptoTestSupport.updateStore("ExtSignKS", CryptoTestSupport.property(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME),
                PUBLIC_STORE_PASSWORD, store -> store.setCertificateEntry("alone", new Certificate[] {selfSigned}));
        assertThrows(NotTrustedCertificateException.class, () -> check("alone"));

        publish("suspended", centre, "CN=Удостоверяющий центр", 365, true);
        // This chain is in date and issued by the trusted centre; only the suspended flag makes it
        // fail.
        assertThrows(EKeySuspended.class, () -> check("suspended"));
    }

    @Test
    void keysIssuedToOneAnotherInARingAreRefused() throws Exception {
        KeyPair[] keys = {CryptoTestSupport.keyPair("DSA", 1024), CryptoTestSupport.keyPair("DSA", 1024),
            CryptoTestSupport.keyPair("DSA", 1024)};
        Date now = new Date();
        CryptoTestSupport.updateStore("ExtSignKS", CryptoTestSupport.property(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME),
                PUBLIC_STORE_PASSWORD, store -> {
                    for (int i = 0; i < 3; i++) {
                        // Each key is issued by the key two places on: ring0 by ring2, ring1 by
                        // ring0, ring2 by ring1. Following issuers loops among the three and never
                        // reaches the centre.
                        X509Certificate issued = CryptoTestSupport.certificate("CN=ring" + i, keys[i].getPublic(), "CN=ring" + (i + 2) % 3,
                                keys[(i + 2) % 3].getPrivate(), new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY));
                        store.setCertificateEntry("ring" + i, new Certificate[] {CryptoTestSupport.selfSigned("CN=ring" + i, keys[i]), issued});
                    }
                });
        assertThrows(ENotValidKey.class, () -> check("ring0"));
    }

    /** A cipher key's certificate holds a name alone and no signature, so no key verifies it. */
    @Test
    void cipherKeyCertificateIsSignedByNoKey() throws Exception {
        // The cipher key store is loaded from configuration, like the sign store, and holds an
        // entry named cipher.
        KeyStore keyStore = KeyStore.getInstance("PriretecCipherKS");
        keyStore.load(null, null);
        Certificate certificate = keyStore.getCertificate("cipher");
        assertThrows(SignatureException.class, () -> certificate.verify(centre.getPublic()));
        // Both verify overloads are checked, the one that picks a provider and the one that names
        // SUN.
        assertThrows(SignatureException.class, () -> certificate.verify(centre.getPublic(), "SUN"));
    }
}
