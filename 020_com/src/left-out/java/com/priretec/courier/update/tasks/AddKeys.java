/*
 * Reads a key-update properties file and attaches signing and encryption certificates to
 * organizations. External organizations are processed first, then local ones. For each kind,
 * existing key lists may be cleared, then the code adds certificates from a file configured for
 * every organization of that kind, then certificates from numbered per-organization entries. Each
 * certificate becomes a SignKey or CryptoKey that is looked up by public-key reference or newly
 * created. The key is saved with the certificate's validity dates, linked to the organization, and
 * optionally copied into a certificate store. The static conf field is set only in execute and is
 * read by every other method, so execute must run before any of them.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.IOException;
import java.security.ProviderException;
import java.security.Security;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An update Task whose src must be set through setSrc before execute runs; it takes its database
 * connection from the project's "courier.database" user bean.
 */
public class AddKeys extends Task {
    /**
     * Path of the key-update properties file; certificate file names in it are resolved against
     * this file's parent directory.
     */
    private String src;
    
    /**
     * Global switch for copying certificates into the certificate store; it is read with a default
     * of "true".
     */
    private final String ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY = "AddCerttificateToStore";
    /**
     * Suffix placed after an organization's system name to override the global store switch per
     * organization, e.g. org "ABC" reads "ABC.AddCerttificateToStore".
     */
    private final String ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY = ".AddCerttificateToStore";
    
    /**
     * Properties read when local organizations are processed; they apply to every local
     * organization at once.
     */
    private final String ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY = "AllLocalOrg.SignKey";
    private final String ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY = "AllLocalOrg.SignKeyLevel";
    private final String ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistSignKey";
    private final String ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY = "AllLocalOrg.CryptoKey";
    private final String ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistCryptonKey";
    
    /**
     * Properties read when external organizations are processed; both crypto-delete spellings
     * below are accepted, and PROPERTY1 is checked first.
     */
    private final String ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY = "AllExternalOrg.SignKey";
    private final String ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY = "AllExternalOrg.SignKeyLevel";
    private final String ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY = "AllExternalOrg.DeleteExistSignKey";
    private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY = "AllExternalOrg.CryptoKey";
    private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1 = "AllExternalOrg.DeleteExistCryptonKey";
    private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2 = "AllExternalOrg.DeleteExistCryptoKey";
    
    /**
     * Per-organization suffixes; the name and level keys also take a 1-based index, e.g.
     * "ABC.SignKey1" with "ABC.SignKeyLevel1", while "ABC.SignKeyLevelDefault" covers entries that
     * have no level.
     */
    private final String ATTR_SIGNKEY_NAME_PROPERTY = ".SignKey";
    private final String ATTR_SIGNKEY_LEVEL_PROPERTY = ".SignKeyLevel";
    private final String ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT = ".SignKeyLevelDefault";
    private final String ATTR_SIGNKEY_DELETE_PROPERTY = ".DeleteExistSignKey";
    private final String ATTR_CRYPTOKEY_NAME_PROPERTY = ".CryptoKey";
    private final String ATTR_CRYPTOKEY_DELETE_PROPERTY1 = ".DeleteExistCryptoKey";
    private final String ATTR_CRYPTOKEY_DELETE_PROPERTY2 = ".DeleteExistCryptonKey";

    /**
     * Store types compared case-insensitively with the MSCAPI.CertKeyStore.Type security property
     * in addCertificateToStore.
     */
    private static final String SYSTEM_STORE = "System";
    private static final String FILE_STORE = "File";
    
    /** Расположение хранилища сертификатов */
    private static final String ATTR_DEFAULT_STORE = "MY";
    
    /**
     * Static, so it is shared by all instances; it holds the properties parsed by the most recent
     * execute.
     */
    private static ConfigProp conf;
    
    /**
     * Stays true until execute reads the global switch from the properties file.
     */
    private boolean addCertificateToStore = true;
    
    public void setSrc(String _src) {
        src = _src;
        
    }
    
    @Override
    public void execute() throws UpdateException {
        // The database must be registered both as the system DBMS and for DBMSObject before any
        // organization or key lookup below.
        DBMS db = (DBMS)project.getUserBean("courier.database");
        DBMS.setSystemDBMS(db);
        DBMSObject.setDBMS(db);
        
        // Checking existence first gives a specific error instead of a generic read failure from
        // ConfigProp.
        File file = new File(src);
        if(!file.exists()) {
            throw new UpdateException("Не найден файл с обновлением ключей: "+src);
        }
        try {
            conf = new ConfigProp(src);
        } catch(IOException ex) {
            throw new UpdateException("Ошибка при чтении файла с обновлением ключей: "+src + "\n" + ex.getMessage());
        }
        // Any value other than "true" in any letter case turns copying off, e.g. "yes" gives
        // false.
        addCertificateToStore = conf.getProperty(ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY, "true").equalsIgnoreCase("true");
        
        // External organizations are handled completely before local ones.
        Vector externalOrgsList = getExternalOrgsList();
        executeOrgs(file, externalOrgsList, true);
        
        Vector localOrgsList = getLocalOrgsList();
        executeOrgs(file, localOrgsList, false);
    }
    
    /**
     * Deletion runs first so that keys added later in this call are not cleared; then the
     * all-organization sign and crypto files are applied, then the per-organization numbered
     * entries.
     */
    protected void executeOrgs(File file, Vector orgsList, boolean externalOrg) throws UpdateException {
        deleteExistKey(orgsList, externalOrg);
        
        String allOrgSignCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY);
        String allOrgSignLevel = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY);
        
        /** Сначала обрабатываются подписи, которые идут для всех корреспондентов */
        for(Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org)it.next();
            // With no all-organization file configured the loop ends on its first pass; with an
            // empty organization list the level check below never runs, so a missing level only
            // fails when at least one organization exists.
            if(allOrgSignCertFileName==null || allOrgSignCertFileName.length()==0) break;
            if(allOrgSignLevel==null || allOrgSignLevel.length()==0) {
                throw new UpdateException("Не указан тип подписи для сертификата: "+allOrgSignCertFileName);
            }
            // The same certificate file is reopened and reprocessed for each organization.
            addSignKeysToOrg(file, org, allOrgSignCertFileName, allOrgSignLevel);
        }
        
        String allOrgCryptoCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY);
        for(Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org)it.next();
            if(allOrgCryptoCertFileName==null || allOrgCryptoCertFileName.length()==0) break;
            addCryptoKeysToOrg(file, org, allOrgCryptoCertFileName);
        }
        
        /** Затем обрабатываются подписи, идущие для конкретных корреспондентов */
        for(Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org)it.next();
            // Entries are read from index 1 upward and stop at the first missing name, e.g.
            // SignKey1 and SignKey3 without SignKey2 processes only SignKey1.
            int index = 1;
            String signLevelDefault = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT);
            while(true) {
                String certFileName = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_NAME_PROPERTY + index);
                String certSignKeyLevel = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY + index);
                if(certFileName==null || certFileName.length()==0) break;
                // A missing per-entry level falls back to the organization's default level; if
                // both are missing the update fails.
                if(certSignKeyLevel==null || certSignKeyLevel.length()==0) {
                    certSignKeyLevel = signLevelDefault;
                    if(certSignKeyLevel==null || certSignKeyLevel.length()==0) {
                        throw new UpdateException("Не указан тип подписи для сертификата: "+certFileName);
                    }
                }
                addSignKeysToOrg(file, org, certFileName, certSignKeyLevel);
                index++;
            }
        }
        
        /** Затем обрабатываются ключи шифрования, идущие для конкретных корреспондентов */
        for(Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org)it.next();
            int index = 1;
            while(true) {
                // The same first-gap rule as the sign entries: indexes after a missing CryptoKeyN
                // are never read.
                String certFileName = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_NAME_PROPERTY + index);
                if(certFileName==null || certFileName.length()==0) break;
                addCryptoKeysToOrg(file, org, certFileName);
                index++;
            }
        }
    }
    
    /**
     * Appends each certificate's key not yet in the org's current crypto key list. The list is read
     * once and written back once, after all certificates are saved.
     */
    protected void addCryptoKeysToOrg(File file, Org org, String certFileName) throws UpdateException {
        List cryptoKeyList;
        try {
            cryptoKeyList = org.getCryptoKeyList();
        } catch(EDBException ex) {
            throw new UpdateException("Ошибка при получении ключей шифрования корреспондента: "+org.getSystemName() + "\n" + ex.getMessage());
        }

        // The absolute file is used so that a bare relative src still has a parent directory to
        // resolve the certificate name against.
        File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
        List listCertificate = store.getCertificateList();
        for(Iterator itCert = listCertificate.iterator(); itCert.hasNext();) {
            MSCertificate msCert = (MSCertificate)itCert.next();
            
            CryptoKey cryptoKey = addCryptoKeyToDB(msCert, org);
            
            // The duplicate check relies on CryptoKey.equals, so a key that is already linked is
            // not appended again.
            if(!cryptoKeyList.contains(cryptoKey)) {
                cryptoKeyList.add(cryptoKey);
            }
            // The per-organization override wins whenever it is non-empty; otherwise the global
            // switch from execute applies.
            boolean addCertificateToStoreLocal;
            String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
            if(prop==null || prop.length()==0) {
                addCertificateToStoreLocal = addCertificateToStore;
            } else {
                addCertificateToStoreLocal = prop.equalsIgnoreCase("true");
            }
            addCertificateToStore(msCert, addCertificateToStoreLocal);
        }
        store.close();
        try {
            org.setCryptoKeyList(cryptoKeyList);
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка при установке ключей шифрования для корреспондента: "+org.getSystemName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Reuses or creates the key, overwrites its info with this certificate's validity period on
     * every run, and saves it before the caller links it to the organization.
     */
    protected CryptoKey addCryptoKeyToDB(MSCertificate msCert, Org org) throws UpdateException {
        String certName = msCert.toString();
        // This reference is the lookup value that identifies an already-loaded key in
        // getCryptoKey.
        String certPublicKeyRef = GetIDFromMSCertificate.get(msCert);
        Date beginDate = msCert.getValidFromDate();
        Date endDate = msCert.getValidToDate();

        CryptoKey cryptoKey;
        try {
            cryptoKey = getCryptoKey(certName, certPublicKeyRef, org.getExchangeAgreement());
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
        }
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
        cryptoKey.setInfo(keyInfo);
        
        try {
            cryptoKey.save();
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка сохранеия ключа шифрования: " + certName + "\n" + ex.getMessage());
        }
        return cryptoKey;
    }
    
    /**
     * A key counts as absent whether the lookup throws EDBObjectNotFound or returns null. An
     * existing key keeps its stored name and algorithm. A new key gets the certificate name, an
     * empty private key reference and the organization's exchange-agreement crypto algorithm.
     */
    protected CryptoKey getCryptoKey(String cryptoKeyName, String publicKeyRef, ExchangeAgreement localOrgExchange) throws SQLException {
        CryptoKey cryptoKey;
        try {
            cryptoKey = CryptoKey.getCryptoKeyByPublicKey(publicKeyRef);
        } catch(EDBObjectNotFound ex) {
            cryptoKey = null;
        }
        if(cryptoKey==null) {
            /** Данный ключ шифрования еще не загружен в БД */
            cryptoKey = new CryptoKey();
            cryptoKey.setName(cryptoKeyName);
            cryptoKey.setPublicKeyRef(publicKeyRef);
            cryptoKey.setPrivateKeyRef("");
            cryptoKey.setAlgorithm(localOrgExchange.getCryptoAlgorithm());
        }
        return cryptoKey;
    }
    
    /**
     * The level is resolved by name before the certificate file is opened, so a lookup error stops
     * processing before any key from this file is saved.
     */
    protected void addSignKeysToOrg(File file, Org org, String certFileName, String certSignKeyLevel) throws UpdateException {
        SignLevel signLevel;
        try {
            signLevel = SignLevel.getSignLevelByName(certSignKeyLevel);
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка получения типа подписи: " + certSignKeyLevel + "\n" + ex.getMessage());
        }
        
        File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
        List listCertificate = store.getCertificateList();
        // Collects every sign key saved from this file, whether new or existing; for local
        // organizations these keys are granted to users afterwards.
        List orgKeyList = new ArrayList();
        for(Iterator itCert = listCertificate.iterator(); itCert.hasNext();) {
            MSCertificate msCert = (MSCertificate)itCert.next();
            
            SignKey signKey = addSignKeyToDB(msCert, org);
            
            orgKeyList.add(signKey);
            SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
            
            List signKeyLevelList;
            try {
                // The organization's level list is read and written back once per certificate, so
                // each write includes links added for earlier certificates.
                signKeyLevelList = org.getSignKeyLevelList();
            } catch(SQLException ex) {
                throw new UpdateException("Ошибка при получении типов подписей у корреспондента: "+org.getSystemName() + "\n" + ex.getMessage());
            }
            boolean addSignLevel = true;
           for(Iterator itSignLevel = signKeyLevelList.iterator(); itSignLevel.hasNext();) {
                SignKeyLevel _signKeyLevel = (SignKeyLevel)itSignLevel.next();
                // An entry counts as present only when both the key and the level name match,
                // ignoring case; the same key with a different level is added as another entry.
                if(_signKeyLevel.getKey().equals(signKey) && _signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName())) {
                    addSignLevel = false;
                    break;
                }
            }
           if(addSignLevel) {
                signKeyLevelList.add(signKeyLevel);
            }
           
            try {
                org.setSignKeyLevelList(signKeyLevelList);
            } catch(SQLException ex) {
                throw new UpdateException("Ошибка при установке типов подписей корреспонденту: "+org.getSystemName() + "\n" + ex.getMessage());
            }

            boolean addCertificateToStoreLocal;
            // Resolved per certificate, but it gives the same value for every certificate of one
            // organization.
            String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
            if(prop==null || prop.length()==0) {
                addCertificateToStoreLocal = addCertificateToStore;
            } else {
                addCertificateToStoreLocal = prop.equalsIgnoreCase("true");
            }
            addCertificateToStore(msCert, addCertificateToStoreLocal);
        }
        store.close();
        
        // Each user's permitted sign keys are read and the keys from this file are appended before
        // the whole list is written back through AccessManager.
        if(org instanceof LocalOrg) {
            /** Надо добавить новый ключ всем пользователям в разрешенный список */
            List userList;
            try {
                userList = User.getUserList();
            } catch(EDBException ex) {
                throw new UpdateException("Ошибка при получении списка пользователей!", ex);
            }
            for(Iterator it = userList.iterator(); it.hasNext();) {
                User user = (User)it.next();
                List signKeys;
                try {
                    signKeys = SignKey.getSignKeysByUser(user);
                } catch(EDBException ex) {
                    throw new UpdateException("Ошибка при получении списка доступных ключей у пользователя " + user.getName() + "!", ex);
                }
                signKeys.addAll(orgKeyList);
                try {
                    AccessManager.setAccess("SignKey", user, signKeys);
                } catch(SQLException ex) {
                    throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);
                }
            }
        }
    }

    /**
     * Wraps the database error in an UpdateException so that execute reports it as an update
     * failure.
     */
    protected Vector getExternalOrgsList() throws UpdateException {
        Vector externalOrgsList;
        try {
            externalOrgsList = ExternalOrg.getExternalOrgList();
        } catch(EDBException ex) {
            throw new UpdateException("Ошибка получения списка корреспондентов: "+ex.getMessage());
        }
        return externalOrgsList;
    }

    /**
     * Same wrapping as for external organizations, applied to the local organization list.
     */
    protected Vector getLocalOrgsList() throws UpdateException {
        Vector localOrgsList;
        try {
            localOrgsList = LocalOrg.getLocalOrgList();
        } catch(EDBException ex) {
            throw new UpdateException("Ошибка получения списка корреспондентов: " + ex.getMessage());
        }
        return localOrgsList;
    }

    /**
     * Mirrors addCryptoKeyToDB for signing keys: it finds or creates the key, stamps the
     * certificate validity dates and saves it.
     */
    protected SignKey addSignKeyToDB(MSCertificate msCert, Org org) throws UpdateException  {
        String certName = msCert.toString();
        String certPublicKeyRef = GetIDFromMSCertificate.get(msCert);
        Date beginDate = msCert.getValidFromDate();
        Date endDate = msCert.getValidToDate();
        
        SignKey signKey;
        try {
            signKey = getSignKey(certName, certPublicKeyRef, org.getExchangeAgreement());
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
        }
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
        signKey.setInfo(keyInfo);
        
        try {
            signKey.save();
        } catch(SQLException ex) {
            throw new UpdateException("Ошибка сохранеии ключа подписи: " + certName + "\n" + ex.getMessage());
        }
        return signKey;
    }
    
    /**
     * Builds the key info from only the two validity dates; the callers pass the certificate's
     * valid-from and valid-to dates.
     */
    protected CryptoKeyInfo getKeyInfo(Date dateIn, Date dateOut) {
        CryptoKeyInfo keyInfo = new CryptoKeyInfo();
        keyInfo.setBeginDate(dateIn);
        keyInfo.setEndDate(dateOut);
        return keyInfo;
        
    }
    
    /**
     * The lookup also matches the algorithm name and provider from the exchange agreement, so the
     * same public key under another signing algorithm is created as a separate key. A new key
     * takes its name from the certificate and gets an empty private key reference.
     */
    protected SignKey getSignKey(String signKeyName, String publicKeyRef, ExchangeAgreement localOrgExchange) throws SQLException {
        SignKey signKey;
        try {
            signKey = SignKey.getSignKeyByPublicKey(publicKeyRef, localOrgExchange.getSignAlgorithm().getAlgName(), localOrgExchange.getSignAlgorithm().getProvider());
        } catch(EDBObjectNotFound ex) {
            signKey = null;
        }
        if(signKey==null) {
            /** Данный ключ подписи еще не загружен в БД */
            signKey = new SignKey();
            signKey.setName(signKeyName);
            signKey.setPublicKeyRef(publicKeyRef);
            signKey.setPrivateKeyRef("");
            signKey.setSignAlgorithm(localOrgExchange.getSignAlgorithm());
        }
        return signKey;
    }
    
    /**
     * The boolean is the resolved store switch; when it is false the method returns without
     * opening any store.
     */
    protected void addCertificateToStore(MSCertificate msCert, boolean deleteKeyOrg) {
        if(!deleteKeyOrg) return;
        
        // The store is selected by security properties; when they are unset the code falls back to
        // the system store named by ATTR_DEFAULT_STORE.
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");

        if(storeType==null) storeType = SYSTEM_STORE;
        if(storeName==null) storeName = ATTR_DEFAULT_STORE;

        MSCertificateStore store;
        // For a file store the name is used as a file path. Any other type besides System raises
        // an unchecked ProviderException, which is not wrapped into an UpdateException.
        if(storeType.equalsIgnoreCase(FILE_STORE)) {
            store = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        } else if(storeType.equalsIgnoreCase(SYSTEM_STORE)) {
            store = MSCertificateStore.openSystemStore(null, storeName);
        } else {
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }
        // The certificate is added or replaced and then committed, and only after that is the
        // store closed.
        store.addOrReplaceCertificate(msCert);
        store.commit();
        store.close();
    }

    /**
     * An organization's sign or crypto links are cleared when either its own delete flag or the
     * delete flag for its whole kind is "true"; every flag defaults to false.
     */
    protected void deleteExistKey(Vector orgsList, boolean externalOrg) throws UpdateException {
        /** Удаление существующих ключей корреспондентов согласно настройкам */
        for(Iterator it = orgsList.iterator(); it.hasNext();) {
            Org org = (Org)it.next();
            
            boolean deleteSignKey = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
            boolean deleteCryptoKey;
            // DeleteExistCryptoKey takes precedence when present even if it is empty, and an empty
            // value gives false; only when it is absent is the DeleteExistCryptonKey spelling
            // read.
            if(conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY1)!=null) {
                deleteCryptoKey = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
            } else {
                deleteCryptoKey = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
            }
            
            // The flag for the whole kind gives the same value for every organization; it is
            // re-read inside the loop for each organization.
            boolean deleteAllExternalOrgSignKey = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
            boolean deleteAllExternalOrgCryptoKey;
            if(externalOrg) {
                if(conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1)!=null) {
                    deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
                } else {
                    deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
                }
            } else {
                deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
            }
            
            if(deleteSignKey || deleteAllExternalOrgSignKey) {
                try {
                    // Replaces the organization's sign level list with an empty list, which
                    // removes all of its sign key links before new ones are added.
                    org.setSignKeyLevelList(new ArrayList(0));
                } catch(SQLException ex) {
                    throw new UpdateException("Ошибка удалении ключей подписи у корреспондента: "+org.getSystemName() + "\n" + ex.getMessage());
                }
            }
            if(deleteCryptoKey || deleteAllExternalOrgCryptoKey) {
                try {
                    // Likewise replaces the crypto key list with an empty one, so
                    // addCryptoKeysToOrg later starts from an empty list.
                    org.setCryptoKeyList(new ArrayList(0));
                } catch(SQLException ex) {
                    throw new UpdateException("Ошибка удалении ключей шифрования у корреспондента: "+org.getSystemName() + "\n" + ex.getMessage());
                }
            }
        }
    }
}
