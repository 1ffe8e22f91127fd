/*
 * Loads public keys, private keys and certificates for AbstractKey descriptions, reading key
 * stores through KeyStoreFactory or building private keys from a KeyFactory and a
 * password-carrying spec. The password-free entry points start from the injected
 * IPasswordRecovery's initial password and loop on a rejected store or key password, asking for a
 * replacement through askAgain until loading succeeds or no new password is offered. Certificates
 * are decoded from the key info's cached encoding first, fall back to the public key store, and a
 * store hit is cached back into the key info.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.crypto.jca.ext.BadKeyStorePasswordException;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.ext.PrivateKeyNotExistException;
import com.priretec.crypto.jca.spec.EBadKeyPassword;
import com.priretec.crypto.jca.spec.EBadKeyStorePassword;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;
import com.priretec.util.Msg;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.priretec.clf.Log;

public class KeyManager {
    private static final Log LOGGER = Log.getLogger(KeyManager.class.getName());
    /**
     * Source of every password used by the looping methods; with the default constructor it yields
     * null for both the initial and the retry password.
     */
    private IPasswordRecovery passwordRecovery;

    /**
     * With this recovery the first rejected password makes askAgain rethrow at once, because a
     * null retry password is refused.
     */
    public KeyManager() {
        this(new DummyPasswordRecovery());
    }

    public KeyManager(IPasswordRecovery passwordRecovery) {
        this.passwordRecovery = passwordRecovery;
    }

    /**
     * Results keep the order of the input and may contain null entries for keys without an
     * algorithm. Each key runs its own password loop, and an exception from any key aborts the
     * whole batch.
     */
    public <K extends AbstractKey<?>> PublicKey[] getNotCheckedPublicKeys(List<K> keys) throws Exception {
        List<PublicKey> keyList = new ArrayList<PublicKey>(keys.size());

        LOGGER.info("Ключей: " + keys.size());
        for (AbstractKey<?> abstractKey : keys) {
            PublicKey key = getNotCheckedPublicKey(abstractKey);
            keyList.add(key);
        }
        PublicKey[] result = new PublicKey[keyList.size()];
        keyList.toArray(result);
        return result;
    }

    public <K extends AbstractKey<?>> PublicKey getNotCheckedPublicKey(K key) throws Exception {
        LOGGER.info("Обработка ключа: " + key);

        PublicKey pkey = null;

        // Only EBadKeyStorePassword triggers a retry here; any other failure from the store leaves
        // the method unchanged.
        char[] storePass = passwordRecovery.getInitialPassword();

        boolean passwordNotCorrect = true;
        // For example, if the initial password P is rejected and recovery returns Q, the loop
        // retries with Q; if it returns P again or null, askAgain rethrows the rejection and the
        // loop ends.
        while (passwordNotCorrect) {
            try {
                LOGGER.info("Пытаемся получить открытый ключ из хранилища");
                pkey = getNotCheckedPublicKey(key, storePass);
                LOGGER.info("Получили открытый ключ из хранилища!");
                passwordNotCorrect = false;
            } catch (EBadKeyStorePassword ex) {
                storePass = askAgain(" к хранилищу", storePass, ex);
                passwordNotCorrect = true;
            }
        }
        LOGGER.info("Закончили обработку ключа: " + key);
        return pkey;
    }

    /**
     * Asks for the password again; gives up with the rejection when none, or the same one, comes back.
     */
    private char[] askAgain(String what, char[] rejected, Exception rejection) throws Exception {
        char[] password = passwordRecovery.getPassword(what);
        if (password == null || Arrays.equals(password, rejected)) {
            throw rejection;
        }
        return password;
    }

    /**
     * A null key skips all lookups and yields null without consulting the password recovery.
     */
    public <K extends AbstractKey<?>> PrivateKey getNotCheckedPrivateKey(K key) throws Exception {
        PrivateKey pkey = null;

        if (key != null) {
            char[] storePass = passwordRecovery.getInitialPassword();
            // Store and key passwords both start from the same initial password and are then
            // corrected independently, each compared only against its own last rejected value.
            char[] keyPass = passwordRecovery.getInitialPassword();
            boolean passwordNotCorrect = true;
            while (passwordNotCorrect) {
                try {
                    pkey = getNotCheckedPrivateKey(key, storePass, keyPass);
                    passwordNotCorrect = false;
                } catch (BadKeyStorePasswordException ex) {
                    storePass = askAgain(" к хранилищу", storePass, ex);
                    passwordNotCorrect = true;
                } catch (EBadKeyStorePassword ex) {
                    storePass = askAgain(" к хранилищу", storePass, ex);
                    passwordNotCorrect = true;
                } catch (EBadKeyPassword ex) {
                    keyPass = askAgain(" к ключу", keyPass, ex);
                    passwordNotCorrect = true;
                } catch (PrivateKeyNotExistException ex) {
                    String msg = com.priretec.courier.doc.sign.Messages.getString("SessionKeyManager.PRIVATE_KEY_NOT_EXIST",
                            key.getPublicKeyRef());
                    throw (ECheckFailed)new ECheckFailed(msg).initCause(ex);
                }
            }
        }
        return pkey;
    }

    /**
     * Returns null when the key has no algorithm or the algorithm gives no KeyFactory; otherwise
     * the factory resolves both references with the given passwords and its exceptions pass
     * straight to the caller.
     */
    public <K extends AbstractKey<?>> PrivateKey getNotCheckedPrivateKey(K key, char[] storePass, char[] keyPass)
    throws Exception {
        PrivateKey privateKey = null;
        if (key.getAlgorithm() != null) {
            KeyFactory keyFactory = key.getAlgorithm().getKeyFactory();
            if (keyFactory != null) {
                KeySpec keySpec = new PasswordAbleKeySpec(
                    key.getPublicKeyRef(),
                    key.getPrivateKeyRef(),
                    key.getAlgorithm().getAlgName(),
                    storePass, keyPass
                );
                privateKey = keyFactory.generatePrivate(keySpec);
            }
        }
        return privateKey;
    }

    public <K extends AbstractKey<?>> Certificate getCertificate(K key) throws Exception {
        Certificate result = null;

        if (key.getAlgorithm() != null) {
            final KeyStoreFactory factory = KeyStoreFactory.getInstance();
            // The public key store is opened with a null password, so no prompt is involved in
            // reading certificates.
            final KeyStore keyStore = factory.getKeyStore(key.getAlgorithm().getPublicKS(), null);
            result = keyStore.getCertificate(key.getPublicKeyRef());
        }
        return result;
    }

    /**
     * Prefers the encoding already held in the key info, so the key store is opened only when that
     * is absent or cannot be decoded.
     */
    public <K extends AbstractKey<?>> Certificate extractCertificate(K key) throws Exception {
        Certificate result = getCertificate(key.getInfo().getEncode());
        if (result != null) {
            return result;
        }
        Certificate certificate = getCertificate(key);
        if (certificate != null) {
            // Caches the store certificate's encoding so the next call can be answered from the
            // key info alone.
            key.getInfo().setEncode(certificate.getEncoded());
        }
        return certificate;
    }

    /**
     * Returns null for null input and also for bytes the X.509 factory rejects, logging a warning
     * in the second case instead of throwing.
     */
    public X509Certificate getCertificate(byte[] encode) {
        X509Certificate result = null;
        if (encode != null) {
            try {
                final ByteArrayInputStream stream = new ByteArrayInputStream(encode);
                result = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(stream);
            } catch (CertificateException e) {
                Msg.message(Msg.WARNING, "Ошибка чтения сертификата:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Opens the algorithm's public key store with the given password; a wrong password surfaces as
     * the exception the looping overload catches.
     */
    public <K extends AbstractKey<?>> PublicKey getNotCheckedPublicKey(K key, char[] storePass) throws Exception {
        LOGGER.info("Инициализируем хранилище");
        PublicKey result = null;

        if (key.getAlgorithm() != null) {
            final KeyStoreFactory factory = KeyStoreFactory.getInstance();
            final KeyStore keyStore = factory.getKeyStore(key.getAlgorithm().getPublicKS(), storePass);

            result = getNotCheckedPublicKey(key, keyStore);
        }
        return result;
    }

    public <K extends AbstractKey<?>> PublicKey getNotCheckedPublicKey(K key, KeyStore keyStore)
    throws Exception {
        PublicKey result = null;
        final String publicKeyRef = key.getPublicKeyRef();

        // A null or empty public key reference returns null without touching the store.
        if (!(publicKeyRef == null || publicKeyRef.length() == 0)) {
            LOGGER.info("Хранилище проинициализировано: " + (keyStore != null));
            if (keyStore != null) {
                // Reads the entry with a null key password and casts the result to PublicKey.
                result = (PublicKey)keyStore.getKey(publicKeyRef, null);
                LOGGER.info("Получили открытый ключ: " + result);
            }
        }
        return result;
    }

    static class DummyPasswordRecovery implements IPasswordRecovery {
        @Override
        public char[] getInitialPassword() {
            return null;
        }

        @Override
        public char[] getPassword(String fromTitle) {
            return null;
        }
    }

    /**
     * Exposes the recovery's initial password so callers can start from the same value this class
     * uses.
     */
    public char[] getInitialPassword() {
        return passwordRecovery.getInitialPassword();
    }
}
