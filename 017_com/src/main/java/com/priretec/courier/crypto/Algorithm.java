/*
 * Stored description of a cryptographic algorithm: a display name, a provider, an algorithm name,
 * the name of the key factory for private keys and the name of the public key store. Key stores
 * are fetched by that store name through KeyStoreFactory, and the key factory by name through
 * KeyFactory.getInstance. isKeysNeeded tells from these names whether keys apply at all. Equality
 * and hashing rest on class and dbID.
 */
package com.priretec.courier.crypto;

import com.priretec.util.DBMSObject;

import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

public class Algorithm extends DBMSObject {

    private String name;
    private String provider;
    private String algName;
    private String privateKF;
    private String publicKS;

    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean haveProvider() {
        return getProvider() != null && getProvider().length() > 0;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public String getPrivateKF() {
        return privateKF;
    }

    public void setPrivateKF(String privateKF) {
        this.privateKF = privateKF;
    }

    public String getPublicKS() {
        return publicKS;
    }

    public void setPublicKS(String publicKS) {
        this.publicKS = publicKS;
    }

    public boolean isValidKeyStore() {
        return KeyStoreFactory.getInstance().isValidKeyStore(getPublicKS());
    }

    public KeyStore getKeyStore() throws Exception {
        return getKeyStore(null);
    }

    public KeyStore getKeyStore(char[] storePass) throws Exception {
        // A null storePass is passed through unchanged.
        return KeyStoreFactory.getInstance().getKeyStore(getPublicKS(), storePass);
    }

    public boolean isKeysNeeded() {
        boolean result = true;
        // Спецальный случай для алгоритма "Нет" - ключей нет
        if ("None".compareTo(getAlgName()) == 0) {
            result = false;
        } else if (getPublicKS() == null || getPublicKS().length() == 0) {
            result = false;
        } else if (getPrivateKF() == null || getPrivateKF().length() == 0) {
            result = false;
        }
        return result;
    }

    public KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
        // The provider field is not used here, so the factory is looked up among the installed
        // providers in their preference order.
        return KeyFactory.getInstance(getPrivateKF());
    }

    /**
     * Equal by class and a positive database ID, as Folder is: the algorithm of a key read again
     * after the object cache is cleared equals the one an exchange agreement holds.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        return (o != null) && (o.getClass() == getClass()) && (dbID > 0) && (((Algorithm)o).dbID == dbID);
    }

    public int hashCode() {
        // Equal algorithms share a dbID, so this hash is consistent with equals.
        return dbID;
    }

}
