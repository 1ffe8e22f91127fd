/*
 * Checks signing with keys the tests write into the provider's sign stores. createSigner makes a
 * 1024-bit DSA pair and a self-signed certificate, stores the private key with its chain in a
 * password-protected file of its own and puts the certificate into the shared public sign store.
 * The tests read the keys back through the provider's key store and key factory, sign and verify
 * with the standard Signature API, and check that a wrong password or an unknown alias raises the
 * provider's own exception.
 */
package com.priretec.crypto;

import static com.priretec.crypto.CryptoTestSupport.PUBLIC_STORE_PASSWORD;
import static com.priretec.crypto.CryptoTestSupport.SIGN_ALGORITHM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.crypto.jca.ext.PrivateKeyNotExistException;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyFactory;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore;
import com.priretec.crypto.jca.spec.EBadKeyPassword;
import com.priretec.crypto.jca.spec.EBadKeyStorePassword;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Signing with the software provider as the program does it: the public key from the key store of
 * the algorithm (PriretecSignKS), the private key from its key factory (PriretecSignKF).
 */
class SignatureTest {

    /**
     * Protects each private store file, while KEY_PASSWORD protects the entry inside it; spec
     * passes both so the key factory can open the store and then the key.
     */
    static final char[] STORE_PASSWORD = "store".toCharArray();
    static final char[] KEY_PASSWORD = "key".toCharArray();

    @BeforeAll
    static void start() throws Exception {
        CryptoTestSupport.start();
    }

    /**
     * A key pair with its certificate: the private key in its own store file, the certificate in
     * the public sign store.
     */
    static Certificate createSigner(String alias) throws Exception {
        // DSA to match SIGN_ALGORITHM, with which both the certificate and the test signatures are
        // made.
        KeyPair pair = CryptoTestSupport.keyPair("DSA", 1024);
        Certificate[] chain = CryptoTestSupport.chain(CryptoTestSupport.selfSigned("CN=" + alias, pair));
        CryptoTestSupport.updateStore("ExtSignKS", CryptoTestSupport.privateStore(PriretecSignKeyFactory.KEY_PRIVATE_SIGN_KEYSTORE_PATH,
                PriretecSignKeyFactory.KEY_SIGN_KEYSTORE_EXTENSION, alias), STORE_PASSWORD,
                store -> store.setSigningKeyEntry(alias, pair.getPrivate(), KEY_PASSWORD, chain));
        CryptoTestSupport.updateStore("ExtSignKS", CryptoTestSupport.property(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME),
                PUBLIC_STORE_PASSWORD, store -> store.setCertificateEntry(alias, chain));
        // Returned so the test can compare it with the certificate the public store gives back.
        return chain[0];
    }

    static PasswordAbleKeySpec spec(String alias, char[] storePassword, char[] keyPassword) {
        // The alias fills both of the spec's first two arguments, as createSigner uses it for both
        // the store file name and the entry.
        return new PasswordAbleKeySpec(alias, alias, SIGN_ALGORITHM, storePassword, keyPassword);
    }

    @Test
    void signatureMadeWithTheStoredKeyVerifiesAndFailsForAChangedByte() throws Exception {
        Certificate certificate = createSigner("signer");

        KeyStore keyStore = KeyStore.getInstance("PriretecSignKS");
        keyStore.load(null, null);
        // Equality shows that the certificate written by createSigner is read back from the public
        // sign store.
        assertEquals(certificate, keyStore.getCertificate("signer"));
        // The public key is asked for with a null password, as in the program's public store.
        PublicKey publicKey = (PublicKey) keyStore.getKey("signer", null);
        PrivateKey privateKey = KeyFactory.getInstance("PriretecSignKF").generatePrivate(spec("signer", STORE_PASSWORD, KEY_PASSWORD));

        byte[] data = "Отчет за квартал".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance(SIGN_ALGORITHM);
        signer.initSign(privateKey);
        signer.update(data);
        byte[] signature = signer.sign();

        Signature verifier = Signature.getInstance(SIGN_ALGORITHM);
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertTrue(verifier.verify(signature));

        // Flips the lowest bit of the fourth byte, so the same signature must no longer verify.
        data[3] ^= 1;
        // initVerify again starts a fresh verification, so the changed data is checked from its
        // first byte.
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertFalse(verifier.verify(signature));
    }

    @Test
    void privateKeyRefusesAWrongPassword() throws Exception {
        createSigner("guarded");
        KeyFactory factory = KeyFactory.getInstance("PriretecSignKF");

        // Each failure has its own exception: a wrong store password, a wrong key password, and an
        // alias for which no store or entry was ever written.
        assertThrows(EBadKeyStorePassword.class, () -> factory.generatePrivate(spec("guarded", "wrong".toCharArray(), KEY_PASSWORD)));
        assertThrows(EBadKeyPassword.class, () -> factory.generatePrivate(spec("guarded", STORE_PASSWORD, "wrong".toCharArray())));
        assertThrows(PrivateKeyNotExistException.class, () -> factory.generatePrivate(spec("nobody", STORE_PASSWORD, KEY_PASSWORD)));
    }
}
