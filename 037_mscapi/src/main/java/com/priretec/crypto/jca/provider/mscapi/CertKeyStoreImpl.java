/*
 * Read-only KeyStore view over the certificate stores opened by MSCertificateStore, in which each
 * alias is a certificate ID. Every lookup calls openStores again and scans the stores in order,
 * stopping at the first store that knows the alias. An ID present in two stores therefore resolves
 * to the earlier store. Writes either do nothing or throw, and every alias is reported as a key
 * entry.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import ru.priretec.clf.Log;

public final class CertKeyStoreImpl extends KeyStoreSpi {

    private static final Log LOGGER = Log.getLogger(CertKeyStoreImpl.class.getName());

    public CertKeyStoreImpl() {
        super();
    }

    /**
     * Returns the first certificate with this ID across the open stores, or null when no store has
     * it. engineGetCertificate, engineContainsAlias and engineGetCreationDate all depend on this
     * lookup.
     */
    private MSCertificate getCert(String alias) {

        // ищем в системном хранилище
        List<MSCertificateStore> stores = MSCertificateStore.openStores();
        MSCertificate result = null;
        for (MSCertificateStore store : stores) {
            MSCertificate certificate = store.findCertificateByID(alias);
            if (certificate != null) {
                result = certificate;
                break;
            }
        }
        return result;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        LOGGER.info("Пытаемся получить MSCertificate...");
        MSCertificate msCert = getCert(alias);
        LOGGER.info("Получили MSCertificate");
        MSCertPublicKey result = null;
        if (msCert != null) {
            result = new MSCertPublicKey(msCert);
            LOGGER.info("Создали MSCertPublicKey");
        }
        return result;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate[] result = null;
        // ищем в системном хранилище
        LOGGER.info("Пытаемся получить \u0441ertificate \u0441hain...");
        List<MSCertificateStore> stores = MSCertificateStore.openStores();
        for (MSCertificateStore store : stores) {
            List<MSCertificate> chain = store.findCertificateChainByID(alias);
            if (chain == null) {
                continue;
            }
            LOGGER.info("Нашли цепочку сертификатов длиной " + chain.size());
            result = new Certificate[chain.size()];
            int index = 0;
            for (MSCertificate certificate : chain) {
                result[index++] = certificate;
            }
            break;
        }

        return result;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return getCert(alias);
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Date result = null;
        MSCertificate cert = getCert(alias);

        if (cert != null) {
            // The certificate's notBefore date serves as the entry's creation date.
            result = cert.getNotBefore();
        }
        return result;
    }

    /**
     * Both key-entry setters silently accept and discard their input, whereas certificate entries,
     * deletion and storing throw.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("Certificates isn't supported");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("Key store is read only");
    }

    /**
     * Aliases from all stores are gathered into one list without removing repeats. A certificate
     * ID held in several stores therefore appears once per store.
     */
    @Override
    public Enumeration<String> engineAliases() {
        ArrayList<String> result = new ArrayList<String>();
        List<MSCertificateStore> openStores = MSCertificateStore.openStores();
        for (MSCertificateStore store : openStores) {
            LOGGER.info("Получаем список сертификатов...");
            List<MSCertificate> certList = store.getCertificateList();
            LOGGER.info("Готово. Всего сертификатов= " + certList.size());
            for (MSCertificate cert : certList) {
                result.add(cert.getID());
            }
            LOGGER.info("Готово");
        }
        return Collections.enumeration(result);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return getCert(alias) != null;
    }

    @Override
    public int engineSize() {
        // The total is the sum of each open store's getSize.
        int result = 0;
        List<MSCertificateStore> openStores = MSCertificateStore.openStores();
        for (MSCertificateStore store : openStores) {
            result += store.getSize();
        }
        return result;
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return true;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("Key store is read only");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        LOGGER.info("Открываем хранилища сертификатов...");
        MSCertificateStore.openStores();
        LOGGER.info("Готово");
    }
}
