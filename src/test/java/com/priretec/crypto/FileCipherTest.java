/*
 * Checks the file cipher end to end with keys written by the tests themselves. Each alias gets a
 * DiffieHellman pair: the private key is stored with its public key in a password-protected store
 * file named after the alias, and the public key alone goes into the shared public cipher store.
 * cipher binds a FileCipher to one party's private key read back through the provider's cipher key
 * factory; transform then takes the other parties' public keys, read through the provider's cipher
 * key store. The crypto start-up runs once before all tests.
 */
package com.priretec.crypto;

import static com.priretec.crypto.CryptoTestSupport.PUBLIC_STORE_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyFactory;
import com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyStore;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File ciphers of the software provider, with the cipher keys kept in its stores as the program
 * reads them: public keys from PriretecCipherKS, private keys from PriretecCipherKF.
 */
class FileCipherTest {

    /**
     * Given both to the file cipher and in the key spec of the private key.
     */
    static final String CIPHER_ALGORITHM = "DESede";
    static final char[] STORE_PASSWORD = "store".toCharArray();
    static final char[] KEY_PASSWORD = "key".toCharArray();

    /**
     * Fresh folder per test for the plain, encrypted and decrypted files; the key store files live
     * under Keys.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        CryptoTestSupport.start();
    }

    static void createCipherKey(String alias) throws Exception {
        // Size 0 keeps the generator's default, since keyPair then skips initialize.
        KeyPair pair = CryptoTestSupport.keyPair("DiffieHellman", 0);
        CryptoTestSupport.updateStore("ExtCipherKS", CryptoTestSupport.privateStore(PriretecCipherKeyFactory.KEY_PRIVATE_CIPHER_KEYSTORE_PATH,
                PriretecCipherKeyFactory.KEY_CIPHER_KEYSTORE_EXTENSION, alias), STORE_PASSWORD,
                store -> store.setKeyEntry(alias, pair.getPrivate(), pair.getPublic(), KEY_PASSWORD));
        CryptoTestSupport.updateStore("ExtCipherKS", CryptoTestSupport.property(PriretecCipherKeyStore.KEY_PUBLIC_CIPHER_KEYSTORE_NAME),
                PUBLIC_STORE_PASSWORD, store -> store.setPublicKeyEntry(alias, pair.getPublic()));
    }

    static PublicKey publicKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PriretecCipherKS");
        // No stream and no password are passed; the public key is then read with a null password
        // as well.
        keyStore.load(null, null);
        return (PublicKey) keyStore.getKey(alias, null);
    }

    static PrivateKey privateKey(String alias) throws Exception {
        // The alias fills both of the spec's first two arguments, as createCipherKey uses it both
        // for the store file name and for the entry.
        return KeyFactory.getInstance("PriretecCipherKF").generatePrivate(
                new PasswordAbleKeySpec(alias, alias, CIPHER_ALGORITHM, STORE_PASSWORD, KEY_PASSWORD));
    }

    static FileCipher cipher(int mode, String ownAlias) throws Exception {
        FileCipher cipher = FileCipher.getInstance("CryptoZip");
        cipher.setCipherAlgorithm(CIPHER_ALGORITHM);
        // The algorithm is set before init; the private key is always the party's own, whether the
        // mode encrypts or decrypts.
        cipher.init(mode, privateKey(ownAlias));
        return cipher;
    }

    @Test
    void fileEncryptedForRecipientsDecryptsOnlyWithARecipientsKey() throws Exception {
        // stranger gets valid keys but is left out of the recipients below, so it can show that a
        // key of a non-recipient is refused.
        for (String alias : new String[] {"sender", "recipient", "second", "stranger"}) {
            createCipherKey(alias);
        }
        byte[] content = new byte[20000];
        // The fixed seed 7 gives the same 20000 bytes on every run.
        new Random(7).nextBytes(content);
        File plain = Files.write(tmp.resolve("report.xml"), content).toFile();
        File crypted = tmp.resolve("report.zip").toFile();

        FileCipher encrypter = cipher(FileCipher.ENCRYPT_MODE, "sender");
        // Both recipients' public keys go into a single transform, so the one output file must
        // open for either of them.
        encrypter.transform(plain, crypted, new PublicKey[] {publicKey("recipient"), publicKey("second")});
        encrypter.dispose();
        // isFileCrypted is still called after dispose and must tell the encrypted output from the
        // plain input.
        assertTrue(encrypter.isFileCrypted(crypted));
        assertFalse(encrypter.isFileCrypted(plain));

        for (String recipient : new String[] {"recipient", "second"}) {
            File decrypted = tmp.resolve(recipient + ".xml").toFile();
            FileCipher decrypter = cipher(FileCipher.DECRYPT_MODE, recipient);
            // Decryption takes the sender's public key, the counterpart of the sender's private
            // key used on encryption.
            decrypter.transform(crypted, decrypted, publicKey("sender"));
            assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
        }

        FileCipher stranger = cipher(FileCipher.DECRYPT_MODE, "stranger");
        // stranger decrypts with the same sender key as the recipients; only its own private key
        // differs, and transform must throw InvalidKeyException.
        assertThrows(InvalidKeyException.class,
                () -> stranger.transform(crypted, tmp.resolve("stranger.xml").toFile(), publicKey("sender")));
    }

    @Test
    void noneFileCipherPassesDataThrough() throws Exception {
        // Non-ASCII text shows that every byte passes unchanged, not only ASCII.
        byte[] content = "<report>без шифрования</report>".getBytes("UTF-8");
        File in = Files.write(tmp.resolve("in.xml"), content).toFile();
        File out = tmp.resolve("out.xml").toFile();

        FileCipher none = FileCipher.getInstance("None");
        // The None cipher takes a null key both in init and in transform.
        none.init(FileCipher.ENCRYPT_MODE, null);
        none.transform(in, out, (PublicKey) null);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
    }
}
