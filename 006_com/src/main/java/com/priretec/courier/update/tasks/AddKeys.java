/*
 * Reads a properties file of key updates and installs certificate-based signing and encryption
 * keys on the organizations stored in the database. execute binds the project's DBMS, loads the
 * file into the static conf and runs executeOrgs for external organizations, then for local ones.
 * Each pass clears stored keys where delete flags ask, then reads certificates from files named
 * for the whole group and for each organization. Each certificate yields one key per matching
 * legacy module algorithm plus one for the exchange agreement's algorithm, and may also be copied
 * into an MSCAPI certificate store. Every helper reads conf, so execute must run first.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.IOException;
import java.security.ProviderException;
import java.security.Security;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Задача установки ключей подписи и шифрования корреспондентам
 *
 */
public class AddKeys extends Task {

    /**
     * Path to the properties file, set through setSrc before execute runs. Certificate file names
     * read from it are resolved against this file's parent directory.
     */
    private String src;

    /**
     * Global switch for copying certificates into a store. A per-organization key made of the
     * system name plus the suffix on the next line overrides it.
     */
    private static final String ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY = "AddCerttificateToStore";
    private static final String ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY = ".AddCerttificateToStore";

    /**
     * Keys for certificates applied to every organization of one group. The LocalOrg set is read
     * when executeOrgs runs for local organizations, the ExternalOrg set when it runs for external
     * ones.
     */
    private static final String ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY = "AllLocalOrg.SignKey";
    private static final String ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY = "AllLocalOrg.SignKeyLevel";
    private static final String ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistSignKey";
    private static final String ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY = "AllLocalOrg.CryptoKey";
    private static final String ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistCryptonKey";

    private static final String ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY = "AllExternalOrg.SignKey";
    private static final String ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY = "AllExternalOrg.SignKeyLevel";
    private static final String ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY = "AllExternalOrg.DeleteExistSignKey";
    private static final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY = "AllExternalOrg.CryptoKey";
    /**
     * Two spellings of the same flag. deleteExistKey reads the first if it is present at all, even
     * when its value is not "true", and falls back to the second only when the first is absent.
     */
    private static final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1 = "AllExternalOrg.DeleteExistCryptonKey";
    private static final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2 = "AllExternalOrg.DeleteExistCryptoKey";

    /**
     * Suffixes appended to an organization's system name. The name and level keys also take a
     * 1-based index, so for an organization "ORG1" the entries are ORG1.SignKey1,
     * ORG1.SignKeyLevel1, ORG1.SignKey2, and so on.
     */
    private static final String ATTR_SIGNKEY_NAME_PROPERTY = ".SignKey";
    private static final String ATTR_SIGNKEY_LEVEL_PROPERTY = ".SignKeyLevel";
    private static final String ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT = ".SignKeyLevelDefault";
    private static final String ATTR_SIGNKEY_DELETE_PROPERTY = ".DeleteExistSignKey";
    private static final String ATTR_CRYPTOKEY_NAME_PROPERTY = ".CryptoKey";
    /**
     * Alternative spellings of the per-organization crypto delete flag; the first takes priority
     * whenever it is present.
     */
    private static final String ATTR_CRYPTOKEY_DELETE_PROPERTY1 = ".DeleteExistCryptoKey";
    private static final String ATTR_CRYPTOKEY_DELETE_PROPERTY2 = ".DeleteExistCryptonKey";

    /**
     * Values accepted for the MSCAPI.CertKeyStore.Type security properties, compared ignoring
     * case. Any other value makes the store methods throw ProviderException.
     */
    private static final String SYSTEM_STORE = "System";
    private static final String FILE_STORE = "File";

    /**
     * Default store names when no security property names one: MY for
     * addCertificateToMultipleStore, AddressBook for addCertificateToStore.
     */
    private static final String ATTR_DEFAULT_STORE = "MY";
    private static final String ATTR_ADDRESSBOOK_STORE = "AddressBook";

    /**
     * Suffixes looked up in the default application config as moduleName + "." + suffix, for
     * example "M.OldCryptoAlgName" for module "M". They name the legacy algorithm for which an
     * extra key is created per module.
     */
    private static final String ATTR_OLD_CRYPTO_ALG_PROP = "OldCryptoAlgName";
    private static final String ATTR_OLD_SIGN_ALG_PROP = "OldSignAlg";

    /**
     * Static, so it is shared by every instance and holds whatever file was last loaded by
     * execute. All the org and key helpers read it and fail with a NullPointerException if execute
     * has not yet assigned it.
     */
    private static ConfigProp conf;

    /**
     * Parsed from the global property in execute. It stays true when the property is absent and
     * becomes false for any value other than "true", ignoring case.
     */
    private boolean addCertificateToStore = true;

    /**
     * Установить путь к файлу с параметрами
     *
     * @param _src Путь к файлу с параметрами
     */
    public void setSrc(String _src) {
        this.src = _src;
    }

    /**
     * Выполнение задачи
     *
     * @throws UpdateException Ошибка при выполнении
     */
    public void execute() throws UpdateException {

        // The DBMS comes from the update project's bean registry. It is installed both in the core
        // manager and as the system DBMS, because the managers used below reach the database
        // through Session.getCoreManager().
        DBMS db = (DBMS) project.getUserBean("courier.database");
        Session.getCoreManager().setDBMS(db);
        DBMS.setSystemDBMS(db);

        // The file is checked before parsing, so a missing file gives a clear UpdateException
        // rather than an IOException message.
        File file = new File(src);
        if (!file.exists()) {
            throw new UpdateException("Не найден файл с обновлением ключей: " + src);
        }

        try {
            conf = new ConfigProp(this.src);
        } catch (IOException ex) {
            throw new UpdateException("Ошибка при чтении файла с обновлением ключей: " + src + "\n" + ex.getMessage());
        }

        addCertificateToStore = conf.getProperty(ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY, "true").equalsIgnoreCase("true");

        // Both lists are loaded once up front. The local list is passed to both passes, because
        // isOrgWithModule needs it to find which module an external organization belongs to
        // through its local parent.
        List<ExternalOrg> externalOrgsList = getExternalOrgsList();
        List<LocalOrg> localOrgsList = getLocalOrgsList();

        // External organizations go first, then local ones. Both calls share the same conf and the
        // same certificate-store settings, but the boolean picks the AllExternalOrg or AllLocalOrg
        // keys and the store index 1 or 2.
        executeOrgs(file, externalOrgsList, localOrgsList, true);
        executeOrgs(file, localOrgsList, localOrgsList, false);
    }

    /**
     * Runs in a fixed order: deletions first, so that keys added later in the same run are not
     * cleared; then group-wide sign keys, group-wide crypto keys, per-organization sign keys and
     * per-organization crypto keys. Each step writes to the database as it goes, so an exception
     * part-way leaves the earlier steps applied.
     */
    protected void executeOrgs(File file, List<? extends Org> orgsList, List<LocalOrg> localOrgList, boolean externalOrg) throws UpdateException {
        // Module names come from OrgLoaderService. Every key-building call receives them to decide
        // which legacy algorithms need an extra key.
        List<String> moduleList = OrgLoaderService.getInstance().getModuleNameList();

        deleteExistKey(orgsList, externalOrg);

        // The group-wide file and level are read once and reused for every organization in the
        // list.
        String allOrgSignCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY);
        String allOrgSignLevel = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY);
        for (Org org : orgsList) {
            // The empty check sits inside the loop, so with no organizations in the group nothing
            // is checked. A missing level then raises an error only when there is at least one
            // organization and a file name is set.
            if (allOrgSignCertFileName == null || allOrgSignCertFileName.length() == 0) {
                break;
            }
            if (allOrgSignLevel == null || allOrgSignLevel.length() == 0) {
                throw new UpdateException("Не указан тип подписи для сертификата: " + allOrgSignCertFileName);
            }

            addSignKeysToOrg(file, org, localOrgList, allOrgSignCertFileName, allOrgSignLevel, moduleList, externalOrg);
        }

        // No level is needed for encryption keys, so only the file name is read here.
        String allOrgCryptoCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY);
        for (Org org : orgsList) {
            if (allOrgCryptoCertFileName == null || allOrgCryptoCertFileName.length() == 0) {
                break;
            }

            addCryptoKeysToOrg(file, org, localOrgList, allOrgCryptoCertFileName, moduleList, externalOrg);
        }

        for (Org org : orgsList) {
            int index = 1;
            // The default level is used for any indexed entry without its own level. For example,
            // with ORG1.SignKey1=a.cer, no ORG1.SignKeyLevel1 and ORG1.SignKeyLevelDefault=L,
            // a.cer is installed at level L.
            String signLevelDefault = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT);
            // Indexes must be contiguous from 1. The first missing or empty ORG.SignKeyN ends the
            // scan, so an entry at index 3 is ignored when index 2 is absent.
            while (true) {
                String certFileName = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_NAME_PROPERTY + index);
                String certSignKeyLevel = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY + index);

                if (certFileName == null || certFileName.length() == 0) {
                    break;
                }
                // An indexed entry with no level of its own and no default level aborts the whole
                // task with an UpdateException, even if earlier entries were already installed.
                if (certSignKeyLevel == null || certSignKeyLevel.length() == 0) {
                    certSignKeyLevel = signLevelDefault;
                    if (certSignKeyLevel == null || certSignKeyLevel.length() == 0) {
                        throw new UpdateException("Не указан тип подписи для сертификата: " + certFileName);
                    }
                }

                addSignKeysToOrg(file, org, localOrgList, certFileName, certSignKeyLevel, moduleList, externalOrg);
                index++;
            }
        }

        // Same contiguous 1-based scan as for sign keys, over ORG.CryptoKey1, ORG.CryptoKey2 and
        // so on, with no level involved.
        for (Org org : orgsList) {
            int index = 1;
            while (true) {
                String certFileName = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_NAME_PROPERTY + index);

                if (certFileName == null || certFileName.length() == 0) {
                    break;
                }
                addCryptoKeysToOrg(file, org, localOrgList, certFileName, moduleList, externalOrg);
                index++;
            }
        }
    }

    /**
     * Добавить ключи шифрования корреспонденту
     *
     * @param file Файл с конфигурацией добавления ключей
     * @param org Корреспондент
     * @param localOrgList Список внутренних подразделений
     * @param certFileName Имя файла с сертификатами
     * @param moduleName Список модулей
     * @param isExternalOrg Является ли корреспондент внешним
     * @throws UpdateException Ошибка при добавлении
     */
    protected void addCryptoKeysToOrg(File file, Org org, List<LocalOrg> localOrgList, String certFileName, List<String> moduleName, boolean isExternalOrg) throws UpdateException {

        // The organization's current crypto keys are loaded once, extended in memory for every
        // certificate in the file, and written back in a single call after the file's store is
        // closed.
        List<CryptoKey> cryptoKeyList;
        try {
            cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
        } catch (EDBException ex) {
            throw new UpdateException("Ошибка при получении ключей шифрования корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
        }

        // The name is resolved against the directory of the properties file. For example, src
        // "/upd/keys.properties" with "a.cer" opens "/upd/a.cer".
        File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
        // The file is opened as an MSCAPI file store, so one file may contain several
        // certificates, and each of them is processed below.
        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
        List<MSCertificate> listCertificate = store.getCertificateList();

        Iterator it = listCertificate.iterator();
        while (it.hasNext()) {
            MSCertificate msCert = (MSCertificate) it.next();
            // Returns the keys already saved in the database for this certificate: one per module
            // with a legacy algorithm for this organization, plus one for the exchange agreement.
            List<CryptoKey> cryptoList = addCryptoKeyToDB(msCert, org, localOrgList, moduleName);
            // The org's current keys were loaded first and keys not yet listed are appended. The
            // whole list is then written back, so earlier keys survive unless deleteExistKey
            // cleared them.
            for (CryptoKey cryptoKey : cryptoList) {
                if (!cryptoKeyList.contains(cryptoKey)) {
                    cryptoKeyList.add(cryptoKey);
                }
            }

            // A non-empty per-organization setting such as ORG1.AddCerttificateToStore overrides
            // the global flag; an empty or missing one falls back to it.
            String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
            addCertificateToMultipleStore(msCert, prop != null && prop.length() != 0 ? prop.equalsIgnoreCase("true") : addCertificateToStore, isExternalOrg);

        }
        store.close();

        try {
            // This replaces the organization's whole crypto key list with the merged list built
            // above.
            Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeyList);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при установке ключей шифрования для корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
        }
        
    }

    /**
     * Добавить ключи шифрования корреспонденту в базу данных
     *
     * @param msCert Сертификат
     * @param org Корреспондент
     * @param localOrgList Список внутренних подразделений
     * @param moduleNames Список модулей
     * @return Список ключей шифрования
     * @throws UpdateException Ошибка при добавлении
     */
    protected List<CryptoKey> addCryptoKeyToDB(MSCertificate msCert, Org org, List<LocalOrg> localOrgList, List<String> moduleNames) throws UpdateException {

        // Name, store ID and validity dates come from the certificate and are shared by every key
        // built from it.
        String certName = msCert.toString();
        String certPublicKeyRef = msCert.getID();
        java.util.Date beginDate = msCert.getValidFromDate();
        java.util.Date endDate = msCert.getValidToDate();

        List<CryptoKey> cryptoKeyList = new ArrayList<CryptoKey>(1);
        CryptoAlgorithm cryptoAlg = null;
        // Each module adds at most one key, named with a leading dot. For example, with modules A
        // and B where only A has an old algorithm and the organization belongs to A, the list
        // holds the ".name" key for A followed by the agreement key.
        for (String moduleName : moduleNames) {
            cryptoAlg = getCryptoAlg(org, localOrgList, moduleName);

            if (cryptoAlg == null) {
                continue;
            }

            CryptoKey cryptoKey = saveCryptoKey(cryptoAlg, "." + certName, certPublicKeyRef, beginDate, endDate);
            cryptoKeyList.add(cryptoKey);
        }

        // The exchange agreement's key is always appended last, so the returned list is never
        // empty.
        cryptoKeyList.add(saveCryptoKey(org.getExchangeAgreement().getCryptoAlgorithm(), certName, certPublicKeyRef, beginDate, endDate));

        return cryptoKeyList;
    }

    /**
     * Сохранить ключ шифрования
     *
     * @param cryptoAlg Алгоритм шифрования
     * @param certName Имя сертификата
     * @param certPublicKeyRef Ссылка на публичный ключ в хранилище
     * @param beginDate Дата начала действия
     * @param endDate Дата окончания действия
     * @return Ключ шифрования
     * @throws UpdateException Ошибка при сохранении
     */
    protected CryptoKey saveCryptoKey(CryptoAlgorithm cryptoAlg, String certName, String certPublicKeyRef, java.util.Date beginDate, java.util.Date endDate) throws UpdateException {

        // An existing key for the same public key reference and algorithm is reused, so running
        // the task again refreshes that key's validity dates rather than adding a duplicate.
        CryptoKey cryptoKey;
        try {
            cryptoKey = getCryptoKey(certName, certPublicKeyRef, cryptoAlg);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
        }
        // A new info object carrying the certificate's dates replaces whatever info a reused key
        // already had.
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
        cryptoKey.setInfo(keyInfo);

        try {
            // Saving here means each key exists in the database before the caller links it to an
            // organization.
            Session.getCoreManager().save(cryptoKey);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка сохранеия ключа шифрования: " + certName + "\n" + ex.getMessage());
        }
        return cryptoKey;
    }

    /**
     * Получить ключ шифрования
     * @param cryptoKeyName Имя ключа шифрования
     * @param publicKeyRef Ссылка на публичный ключ шифрования
     * @param cryptoAlgorithm Алгоритм шифрования
     * @return Ключ шифрования
     * @throws SQLException Ошибка при получении
     */
    protected CryptoKey getCryptoKey(String cryptoKeyName, String publicKeyRef, CryptoAlgorithm cryptoAlgorithm) throws SQLException {

        // Stays null when no stored key of this algorithm has the same public key reference, which
        // leads to a new unsaved key.
        CryptoKey cryptoKey = null;

        // The lookup matches the public key reference together with the algorithm, as for sign
        // keys. Each algorithm gets its own key record for the same certificate; a key found keeps
        // its stored name.
        for (CryptoKey key : Session.getCoreManager().getCryptoManager().getCryptoKeyListByAlgorithm(cryptoAlgorithm)) {
            // publicKeyRef is the certificate ID and is dereferenced here, so it must not be null.
            if (publicKeyRef.equals(key.getPublicKeyRef())) {
                cryptoKey = key;
                break;
            }
        }

        // The new key gets an empty private key reference, since a certificate carries only the
        // public part. It is persisted later by saveCryptoKey, not here.
        if (cryptoKey == null) {
            cryptoKey = new CryptoKey();
            cryptoKey.setName(cryptoKeyName);
            cryptoKey.setPublicKeyRef(publicKeyRef);
            cryptoKey.setPrivateKeyRef("");
            cryptoKey.setAlgorithm(cryptoAlgorithm);
        }
        return cryptoKey;
    }

    /**
     * Получить старый алгоритм шифрования
     *
     * @param org Корреспондент
     * @param localOrgList Список внутренних подразделений
     * @param moduleName Имя модуля
     * @return Алгоритм шифрования
     */
    protected CryptoAlgorithm getCryptoAlg(Org org, List<LocalOrg> localOrgList, String moduleName) {
        // Defaults to "" when the module has no OldCryptoAlgName entry, which the next check turns
        // into null, meaning no extra key for this module.
        String cryptoAlg = ConfigFactory.getDefaultConfig().getProperty(moduleName + "." + ATTR_OLD_CRYPTO_ALG_PROP, "");
        // Алгоритм не задан в конфигурации или корреспондент не относится к модулю
        if (cryptoAlg.equals("") || !isOrgWithModule(org, localOrgList, moduleName)) {
            return null;
        }

        List<CryptoAlgorithm> cryptoAlgorithms;
        try {
            // A database error here is not raised. It returns null, so that module simply adds no
            // extra key.
            cryptoAlgorithms = Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList();
        } catch (EDBException ex) {
            return null;
        }
        
        for (CryptoAlgorithm cryptoAlgorithm : cryptoAlgorithms) {
            // Matching against getAlgName is exact and case-sensitive. The first algorithm with
            // that name wins.
            if (cryptoAlgorithm.getAlgName().equals(cryptoAlg)) {
                return cryptoAlgorithm;
            }
        }

        return null;
    }

    /**
     * Добавить ключи подписи корреспонденту
     *
     * @param file Файл с конфигурацией добавления ключей
     * @param org Корреспондент
     * @param localOrgList Список внутренних подразделений
     * @param certFileName Имя файла с сертификатом/сертификатами ключа подписи
     * @param certSignKeyLevel Тип подписи доавбляемых ключей
     * @param moduleNames Список модулей
     * @param isExternalOrg Является ли корреспондент внешним
     * @throws UpdateException Ошибка при добавлении
     */
    protected void addSignKeysToOrg(File file, Org org, List<LocalOrg> localOrgList, String certFileName, String certSignKeyLevel, List<String> moduleNames, boolean isExternalOrg) throws UpdateException {

        // The level is resolved once by name and applied to every key created from every
        // certificate in the file.
        SignLevel signLevel;
        try {
            signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(certSignKeyLevel);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка получения типа подписи: " + certSignKeyLevel + "\n" + ex.getMessage());
        }

        File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
        List<MSCertificate> listCertificate = store.getCertificateList();

        // Collects every sign key from this file across all certificates. It is used only for
        // local organizations, to grant users access after the store loop.
        List<SignKey> orgSignKeyList = new ArrayList<SignKey>();
        for (Iterator<MSCertificate> it = listCertificate.iterator(); it.hasNext();) {
            MSCertificate msCert = it.next();
            List<SignKey> signKeyList = addSignKeyToDB(msCert, org, localOrgList, moduleNames);
            orgSignKeyList.addAll(signKeyList);

            for (SignKey signKey : signKeyList) {
                // Pairs each new key with the requested level. Nothing is written unless the pair
                // is missing from the organization's current list.
                SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);

                List<SignKeyLevel> signKeyLevelList;
                try {
                    // The organization's level list is reloaded from the database for every key,
                    // so pairs saved in earlier iterations are seen and the list written back
                    // stays complete.
                    signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка при получении типов подписей у корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
                }

                boolean addSignLevel = true;
                for (SignKeyLevel _signKeyLevel : signKeyLevelList) {
                    // A pair counts as present when the key is equal and the level name matches
                    // ignoring case. The same key at a different level is therefore added as a
                    // second pair.
                    if (_signKeyLevel.getKey().equals(signKey) && _signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName())) {
                        addSignLevel = false;
                        break;
                    }
                }
                
                if (addSignLevel) {
                    signKeyLevelList.add(signKeyLevel);
                }
                
                try {
                    // The list is written back even when nothing was added, replacing the
                    // organization's stored pairs with the same content.
                    Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка при установке типов подписей корреспонденту: " + org.getSystemName() + "\n" + ex.getMessage());
                }
            }

            String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
            addCertificateToMultipleStore(msCert, prop != null && prop.length() != 0 ? prop.equalsIgnoreCase("true") : addCertificateToStore, isExternalOrg);
        }
        store.close();

        // Only local organizations grant key access to users. Every user in the system gets this
        // file's new keys added to the keys they can already use.
        if (org instanceof LocalOrg) {
            List<User> userList;
            try {
                userList = Session.getCoreManager().getUserManager().getUserList();
            } catch (EDBException ex) {
                throw new UpdateException("Ошибка при получении списка пользователей!", ex);
            }
            for (User user : userList) {
                List<SignKey> userKeys;
                try {
                    userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
                } catch (EDBException ex) {
                    throw new UpdateException("Ошибка при получении списка доступных ключей у пользователя " + user.getName() + "!", ex);
                }
                // The file's keys are appended to the user's current list, and the combined list
                // is then written through AccessManager for the "SignKey" object type.
                userKeys.addAll(orgSignKeyList);
                try {
                    AccessManager.setAccess(Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);

                }
            }
        }
    }
    
    /**
     * Получить список внешних корреспондентов
     * @return Список внешних корреспондентов
     * @throws UpdateException Ошибка при получении списка 
     */
    protected List<ExternalOrg> getExternalOrgsList() throws UpdateException {
        List<ExternalOrg> externalOrgsList;
        try {
            // Any EDBException is wrapped as an UpdateException carrying only its message, which
            // stops the task before any org is processed.
            externalOrgsList = Session.getCoreManager().getOrgManager().getExternalOrgList();
        } catch (EDBException ex) {
            throw new UpdateException("Ошибка получения списка корреспондентов: " + ex.getMessage());
        }
        
        return externalOrgsList;
    }
    
    /**
     * Получить список внутренних корреспондентов
     * @return Внутренних корреспондентов
     * @throws UpdateException Ошибка при получении списка 
     */
    protected List<LocalOrg> getLocalOrgsList() throws UpdateException {
        List<LocalOrg> localOrgsList;
        try {
            // Loaded once in execute and used both as the organizations of the second pass and as
            // the parent lookup list in both passes.
            localOrgsList = Session.getCoreManager().getOrgManager().getLocalOrgList();
        } catch (EDBException ex) {
            throw new UpdateException("Ошибка получения списка корреспондентов: " + ex.getMessage());
        }
        
        return localOrgsList;
    }

    /**
     * Добавить ключи подписи корреспонденту в базу данных
     *
     * @param msCert Сертификат
     * @param org Корреспондент
     * @param localOrgList Внутренние подразделения
     * @param moduleNames Список модулей
     * @return Добавленные ключи
     * @throws UpdateException Ошибка при добавлении
     */
    protected List<SignKey> addSignKeyToDB(MSCertificate msCert, Org org, List<LocalOrg> localOrgList, List<String> moduleNames) throws UpdateException {

        // Mirrors addCryptoKeyToDB, building sign keys instead of crypto keys from the
        // certificate's name, ID and validity dates.
        String certName = msCert.toString();
        String certPublicKeyRef = msCert.getID();
        java.util.Date beginDate = msCert.getValidFromDate();
        java.util.Date endDate = msCert.getValidToDate();

        List<SignKey> signKeyList = new ArrayList<SignKey>(1);
        SignAlgorithm signAlg = null;
        // One extra key per module whose legacy sign algorithm is configured and applies to this
        // organization. Each of these keys is named with a leading dot so it differs from the
        // agreement key.
        for (String moduleName : moduleNames) {
            signAlg = getSignAlgorithm(org, localOrgList, moduleName);
            if (signAlg == null) {
                continue;
            }
            SignKey signKey = saveSignKey(signAlg, "." + certName, certPublicKeyRef, beginDate, endDate);
            signKeyList.add(signKey);
        }

        // Ключ с алгоритмом подписи из соглашения об обмене
        signKeyList.add(saveSignKey(org.getExchangeAgreement().getSignAlgorithm(), certName, certPublicKeyRef, beginDate, endDate));

        return signKeyList;
    }

    /**
     * Относится ли корреспондент к модулю moduleName: внутренний - напрямую,
     * внешний - через одно из внутренних подразделений
     *
     * @param org Корреспондент
     * @param localOrgList Внутренние подразделения
     * @param moduleName Имя модуля
     * @return true - если относится, иначе false
     */
    protected boolean isOrgWithModule(Org org, List<LocalOrg> localOrgList, String moduleName) {
        // For a local organization the module name is compared ignoring case.
        if (org instanceof LocalOrg) { // Внутренний корреспондент: сравниваем его модуль
            if (moduleName.equalsIgnoreCase(OrgLoaderService.getInstance().getModuleName((LocalOrg) org))) {
                return true;
            }
        } else { 
            // Внешний корреспондент: ищем внутреннее подразделение с этим модулем, к которому он относится
            for (LocalOrg localOrg : localOrgList) {
                List<ExternalOrg> externalOrgList;
                try {
                    externalOrgList = Session.getCoreManager().getOrgManager().getExternalOrgs(localOrg);
                } catch (EDBException e) {
                    continue;
                }
                // The cast holds because this branch runs only when org is not a LocalOrg, and in
                // this task such orgs come from the external list.
                if (externalOrgList.contains((ExternalOrg) org)) {
                    if (moduleName.equals(OrgLoaderService.getInstance().getModuleName(localOrg))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Получить старый алгоритм подписи
     *
     * @param org Корреспондент
     * @param localOrgList Список внутренних подразделений
     * @param moduleName Имя модуля
     * @return Алгоритм подписи
     */
    protected SignAlgorithm getSignAlgorithm(Org org, List<LocalOrg> localOrgList, String moduleName) {
        // An empty value or an organization outside the module returns null, and a lookup
        // SQLException is also turned into null, so the caller just skips that module.
        String signAlg = ConfigFactory.getDefaultConfig().getProperty(moduleName + "." + ATTR_OLD_SIGN_ALG_PROP, "");
        if (!signAlg.equals("") && isOrgWithModule(org, localOrgList, moduleName)) {
            try {
                return Session.getCoreManager().getSignManager().getSignAlgorithm(signAlg);
            } catch (SQLException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Сохранить ключ подписи
     *
     * @param signAlgorithm Алгоритм подписи
     * @param certName Имя сертификата
     * @param certPublicKeyRef Ссылка на публичный ключ в хранилище
     * @param beginDate Дата начала действия
     * @param endDate Дата окончания действия
     * @return Ключ подписи, сохраненный в базе данных 
     * @throws UpdateException Ошибка при сохранении
     */
    protected SignKey saveSignKey(SignAlgorithm signAlgorithm, String certName, String certPublicKeyRef, java.util.Date beginDate, java.util.Date endDate) throws UpdateException {

        SignKey signKey;
        try {
            // Reuses the stored key matching this public key reference, algorithm name and
            // provider, so repeated runs update rather than duplicate it.
            signKey = getSignKey(certName, certPublicKeyRef, signAlgorithm);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
        }
        // The certificate's validity dates overwrite any dates on a reused key before it is saved.
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
        signKey.setInfo(keyInfo);

        try {
            // The key is saved here, so it has a database identity before it is added to sign key
            // levels and user access lists.
            Session.getCoreManager().save(signKey);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка сохранеии ключа подписи: " + certName + "\n" + ex.getMessage());
        }
        return signKey;
    }

    /**
     * Builds a fresh info object per key, carrying only the begin and end dates taken from the
     * certificate.
     */
    protected CryptoKeyInfo getKeyInfo(java.util.Date dateIn, java.util.Date dateOut) {
        CryptoKeyInfo keyInfo = new CryptoKeyInfo();
        keyInfo.setBeginDate(dateIn);
        keyInfo.setEndDate(dateOut);
        return keyInfo;
    }

    /**
     * Получить ключ подписи
     *
     * @param signKeyName Имя ключа
     * @param publicKeyRef Ссылка ключ на ключ
     * @param signAlgorithm Алгоритм подписи
     * @return Ключ подписи
     * @throws SQLException Ошибка при получении
     */
    protected SignKey getSignKey(String signKeyName, String publicKeyRef, SignAlgorithm signAlgorithm) throws SQLException {

        SignKey signKey;

        try {
            // Lookup is by public key reference, algorithm name and provider together. A not-found
            // exception and a null result are both treated as no key.
            signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
        } catch (EDBObjectNotFound ex) {
            signKey = null;
        }

        // A new key gets an empty private key reference and is not saved here; saveSignKey
        // persists it.
        if (signKey == null) {
            signKey = new SignKey();
            signKey.setName(signKeyName);
            signKey.setPublicKeyRef(publicKeyRef);
            signKey.setPrivateKeyRef("");
            signKey.setAlgorithm(signAlgorithm);
        }
        return signKey;
    }

    /**
     * Добавить ключ в хранилище
     *
     * @param msCert Сертификат с ключом
     * @param deleteKeyOrg Добавлять ли сертификат в хранилище
     */
    public void addCertificateToStore(MSCertificate msCert, boolean deleteKeyOrg) {
        // Despite its name, the flag works as an enable switch: false returns at once without
        // touching any store.
        if (!deleteKeyOrg) {
            return;
        }
        
        // Reads the single, unindexed MSCAPI.CertKeyStore settings, defaulting to the System type
        // and the AddressBook store.
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");

        if (storeType == null) {
            storeType = SYSTEM_STORE;
        }
        if (storeName == null) {
            storeName = ATTR_ADDRESSBOOK_STORE;
        }

        MSCertificateStore msStore;
        if (storeType.equalsIgnoreCase(FILE_STORE)) {
            // A File type treats storeName as a file path, relative to the working directory when
            // not absolute.
            msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
            msStore = MSCertificateStore.openSystemStore(null, storeName);
        } else {
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }

        // addOrReplaceCertificate overwrites a certificate already in the store. The commit is
        // inside the try, so the store is closed even if adding or committing throws.
        try {
            msStore.addOrReplaceCertificate(msCert);
            msStore.commit();
        } finally {
            msStore.close();
        }
    }
    
    /**
     * Добавить ключ в хранилище, заданное в настройках безопасности
     *
     * @param msCert Сертификат с ключом
     * @param addKey Добавлять ли сертификат в хранилище
     * @param isExternalOrg Является ли корреспондент внешним
     */
    public void addCertificateToMultipleStore(MSCertificate msCert, boolean addKey, boolean isExternalOrg) {
        // Called for every certificate processed, with the per-organization or global flag already
        // resolved by the caller.
        if (!addKey) {
            return;
        }

        String storeType;
        String storeName;
        // 1 - для внешних ключей, 2 - для внутренних
        if (isExternalOrg) {
            storeType = Security.getProperty("MSCAPI.CertKeyStore.Type.1");
            storeName = Security.getProperty("MSCAPI.CertKeyStore.Name.1");
        } else {
            storeType = Security.getProperty("MSCAPI.CertKeyStore.Type.2");
            storeName = Security.getProperty("MSCAPI.CertKeyStore.Name.2");
        }
        if (storeType == null) {
            storeType = SYSTEM_STORE;
        }
        if (storeName == null) {
            storeName = ATTR_DEFAULT_STORE;
        }

        MSCertificateStore msStore;
        if (storeType.equalsIgnoreCase(FILE_STORE)) {
            // With the File type the store name is used as a file path. Unlike the certificate
            // files, it is not resolved against the properties file's directory.
            msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
            msStore = MSCertificateStore.openSystemStore(null, storeName);
        } else {
            // ProviderException is unchecked, so an unknown type in the security properties
            // escapes execute without being wrapped in an UpdateException.
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }

        try {
            // The certificate is added or replaced and committed, and the finally clause closes
            // the store whether or not that succeeds.
            msStore.addOrReplaceCertificate(msCert);
            msStore.commit();
        } finally {
            msStore.close();
        }
    } 

    /**
     * Удалить ранее добавленные ключи 
     * 
     * @param orgsList Список корреспондентов
     * @param externalOrg Являются ли корреспонденты внешними
     * @throws UpdateException Ошибка при удалении
     */
    protected void deleteExistKey(List<? extends Org> orgsList, boolean externalOrg) throws UpdateException {
        
        // Runs at the start of each executeOrgs pass, before any keys are added, so clearing never
        // removes keys installed in the same run.
        for (Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org) it.next();
            
            // The per-organization flag is true only for the value "true", ignoring case; missing
            // or any other value means false.
            boolean deleteSignKey = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
            boolean deleteCryptoKey;
            // The first spelling wins whenever present. For example,
            // ORG1.DeleteExistCryptoKey=false together with ORG1.DeleteExistCryptonKey=true gives
            // false.
            if (conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY1) != null) {
                deleteCryptoKey = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
            } else {
                deleteCryptoKey = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
            }
            
            // The group-wide flags are re-read for every organization. They give the same result
            // each time and, when true, clear every organization in the group.
            boolean deleteAllExternalOrgSignKey = conf.getProperty(externalOrg? ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
            boolean deleteAllExternalOrgCryptoKey;
            if (externalOrg) {
                if (conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1) != null) {
                    deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
                } else {
                    deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
                }
            } else {
                deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");                        
            }
            
            // Clearing sign keys means writing an empty sign key level list for the organization.
            // The key records stay in the database and are found again by getSignKey when
            // re-added.
            if (deleteSignKey || deleteAllExternalOrgSignKey) {
                try {
                    Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, new ArrayList<SignKeyLevel>(0));
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка удалении ключей подписи у корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
                }
            }
            // Clearing crypto keys writes an empty key list for the organization.
            // addCryptoKeysToOrg later reloads this emptied list before appending the new keys.
            if (deleteCryptoKey || deleteAllExternalOrgCryptoKey) {
                try {
                    Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, new ArrayList<CryptoKey>(0));
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка удалении ключей шифрования у корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
                }
            }
        }      
    }
}
