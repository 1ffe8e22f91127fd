/*
 * Stored key record that names a key pair by aliases in a key store chosen by its Algorithm,
 * together with a CryptoKeyInfo that holds its validity limits. The public key, the private key
 * and the certificate are all reached through the Algorithm's KeyStore or KeyFactory. Before keys
 * are handed out, validateKeys runs the info check and a subclass hook, but only when
 * CryptoSettings requires validation. save, delete and load keep the CryptoKeyInfo row in step
 * with the key's own row, keyed by dbID and getKeyType(). Subclasses supply the key type and the
 * owner query tag, and may replace the algorithm class and the suspension check.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.ResultSetIterator;

import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.KeySpec;
import java.sql.SQLException;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Абстрактный ключ
 */
public abstract class AbstractKey<A extends Algorithm> extends DBMSObject implements Comparable {
    private static final Log LOGGER = Log.getLogger(AbstractKey.class.getName());

    private String name;
    private Algorithm algorithm;
    private String publicKeyRef;
    private String privateKeyRef;
    /**
     * getKeyType() is called here while the superclass part is being built, before any subclass
     * field initializers have run, so implementations must not depend on subclass instance fields.
     * Being transient, info is skipped by Java serialization.
     */
    private transient CryptoKeyInfo info = new CryptoKeyInfo(getKeyType());

    static {
        // the key's own fields are saved by the statements of SignKey and CryptoKey
        registerQueryPrefix(AbstractKey.class, "AbstractKey", false);
    }

    protected AbstractKey() {
    }

    /**
     * The certificate is looked up under the public key alias; without an algorithm the result is
     * null.
     */
    public Certificate getCertificate() throws Exception {
        Certificate result = null;
        if (getAlgorithm() != null) {
            KeyStore keyStore = getAlgorithm().getKeyStore();
            result = keyStore.getCertificate(getPublicKeyRef());
        }
        return result;
    }

    // BEANS STUFF

    public String toString() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public String getPublicKeyRef() {
        return publicKeyRef;
    }

    public void setPublicKeyRef(String publicKeyRef) {
        this.publicKeyRef = publicKeyRef;
    }

    /**
     * Возвратит alias (полное имя с указанием логинов-паролей) закрытого ключа к ключевой паре.
     * Если для ключа закрытый ключ не установлен, то возвратить alias открытого ключа.
     *
     * @return alias закрытого ключа
     */
    public String getPrivateKeyRef() {
        return privateKeyRef == null ? publicKeyRef : privateKeyRef;
    }

    public void setPrivateKeyRef(String privateKeyRef) {

        this.privateKeyRef = privateKeyRef;
    }

    /**
     * The store opened with storePass is used here only for validation, which may throw
     * InvalidKeyException. The key itself comes from the algorithm's KeyFactory, fed with both
     * aliases, the algorithm name and both passwords.
     */
    public PrivateKey getPrivateKey(char[] storePass, char[] keyPass) throws Exception {
        KeyStore keyStore = getAlgorithm().getKeyStore(storePass);

        validateKeys(keyStore, storePass);

        KeyFactory keyFactory = getAlgorithm().getKeyFactory();
        PrivateKey privateKey = null;
        if (keyFactory != null) {
            KeySpec keySpec = new PasswordAbleKeySpec(
                    getPublicKeyRef(),
                    getPrivateKeyRef(),
                    getAlgorithm().getAlgName(),
                    storePass,
                    keyPass);
            privateKey = keyFactory.generatePrivate(keySpec);
        }
        return privateKey;
    }

    public PublicKey getPublicKey() throws Exception {
        return getPublicKey(null);
    }

    public PublicKey getPublicKey(char[] storePass) throws Exception {
        PublicKey result = null;
        // A null or empty public alias returns null without opening any store.
        if (null != publicKeyRef && !publicKeyRef.equals("")) {

            LOGGER.info("Инициализируем хранилище");
            KeyStore keyStore = getAlgorithm().getKeyStore(storePass);
            LOGGER.info("Хранилище проинициализировано: " + (keyStore != null));

            if (keyStore != null) {
                validateKeys(keyStore, storePass);

                // The entry is read without a key password and cast to PublicKey.
                result = (PublicKey) keyStore.getKey(publicKeyRef, null);
                LOGGER.info("Получили открытый ключ: " + result);
            }
        }

        return result;
    }

    public boolean equals(Object anotherObject) {
        if (anotherObject == null) {
            return false;
        }
        if (this == anotherObject) {
            return true;
        }
        try {
            AbstractKey one = this;
            AbstractKey another = (AbstractKey) anotherObject;
            // Two keys are equal when both the name and dbID match; the name comparison is
            // case-sensitive, and other types are rejected through the caught ClassCastException.
            return one.getName().compareTo(another.getName()) == 0 && one.getDBID() == another.getDBID();
        } catch (ClassCastException ccEx) {
            return false;
        }
    }

    /**
     * Orders by toString(), which is the name, ignoring case; a null argument sorts this key after
     * it by returning 1.
     */
    public int compareTo(Object anotherObject) {
        int result = 1;
        if (null != anotherObject) {
            result = toString().compareToIgnoreCase(anotherObject.toString());
        }
        return result;
    }

    /**
     * Возвратить список пользователей-владельцев этого ключа
     *
     * @return список пользователей-владельцев этого ключа
     */
    public List getUsersOwned() {
        List result = null;
        try {
            // The subclass query tag is run with this key as its only argument; on failure the
            // error is logged and null is returned.
            result = getDBMSObjectList(User.class, getQueryTag(), new Object[]{this});
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
        }
        return result;
    }

    /**
     * Возвратить список организаций-владельцев этого ключа
     *
     * @return список организаций-владельцев этого ключа
     */
    public List getOrgsOwned() {
        List result = null;
        try {
            Object[] arg = new Object[]{this};
            // Local organizations come first and external ones are appended. If the second lookup
            // throws, only the local list is returned; if the first throws, null is returned.
            result = getDBMSObjectList(LocalOrg.class, getQueryTag(), arg);
            result.addAll(getDBMSObjectList(ExternalOrg.class, getQueryTag(), arg));
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
        }
        return result;
    }

    public boolean isValid() {
        // A code of 0 means valid; any other value is an error code that validateKey puts into
        // InvalidKeyException.
        return info.validate() == 0;
    }

    public void validateKeyAndCertificate() throws Exception {
        validateKey();
        // validateKey runs unconditionally; validateKeys repeats it along with the suspension hook
        // only when settings demand it, using the default store and a null password.
        validateKeys(getAlgorithm().getKeyStore(), null);
    }

    public void validateKey() throws InvalidKeyException {
        int errorCode = info.validate();
        LOGGER.info("Проверяем ключ на просроченность и блокировку: " + errorCode);
        if (errorCode != 0) {
            throw new InvalidKeyException(this, errorCode);
        }
    }

    public void save() throws SQLException {
        // The info row is saved after the key's own row, with the key's dbID and type.
        super.save();
        info.save(dbID, getKeyType());
    }

    public void delete() throws SQLException {
        try {
            // The info row goes first, and the finally block still deletes the key row if that
            // step throws.
            info.delete();
        } finally {
            super.delete();
        }
    }

    public void load(int id, ResultSetIterator rsIter) throws EDBException {

        super.load(id, rsIter);
        try {
            info = CryptoKeyInfo.getInfoForKey(dbID, getKeyType());
        } catch (EDBObjectNotFound notFound) {
            info = new CryptoKeyInfo(getKeyType());
            info.setKeyId(dbID);
        } catch (SQLException ex) {
            throw new EDBException(ex);
        }
    }

    protected Object loadDBMSObject(Class cls, int id) throws SQLException {
        Class classToLoad = cls;
        // Algorithm references are loaded as the class given by getAlgorithmClass(), so a subclass
        // can have a more specific algorithm type loaded.
        if (cls.equals(Algorithm.class)) {
            classToLoad = getAlgorithmClass();
        }
        return super.loadDBMSObject(classToLoad, id);
    }

    public CryptoKeyInfo getInfo() {
        return info;
    }

    public void setInfo(CryptoKeyInfo inf) {
        info = inf;
    }

    /**
     * Проверить ключи подписи на валидность: срок действия/блокировка.
     *
     * @param keyStore - хранилище открытых ключей
     * @throws Exception
     */
    private void validateKeys(KeyStore keyStore, char[] storePass) throws Exception {
        if (CryptoSettings.getSettings().mustValidate()) {
            validateKey();
            checkNotKeySuspendedAndValid(keyStore, storePass);
        }
    }

    /**
     * Does nothing by default; a subclass may throw here to reject a suspended or invalid key in
     * the store.
     */
    protected void checkNotKeySuspendedAndValid(KeyStore keyStore, char[] storePass) throws Exception {
    }

    protected boolean canBeSaved(Class cls) {
        // Returns false only for the AbstractKey class itself.
        return !cls.equals(AbstractKey.class);
    }

    protected Class getAlgorithmClass() {
        return Algorithm.class;
    }

    public abstract int getKeyType();

    public abstract String getQueryTag();
}
