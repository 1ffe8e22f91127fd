package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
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
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.AccessManager;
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
import java.util.Date;
import java.util.List;

/**
 * Update task that loads certificate files named in a properties file and binds them as sign and
 * crypto keys to external and local orgs. Keys are built as org system name plus suffix plus
 * number, e.g. "ORG.SignKey1" and "ORG.SignKeyLevel1". Common keys use the "AllLocalOrg." and
 * "AllExternalOrg." prefixes.
 */
public class AddKeysToOrg extends Task {

  /* Имя файла конфигурации для обновления ключей */
  private String src;
  
  /** Признак необходимости добавления сертификата в хранилище ключей и сертификатов */
  private final String ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY = "AddCerttificateToStore";
  /** Признак необходимости добавления сертификата в хранилище ключей и сертификатов у конкретного корреспондента */
  private final String ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY = ".AddCerttificateToStore";

  
  /** Таблица ключей подписи, которые считаются общими для всех локальных корреспондентов */
  private final String ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY = "AllLocalOrg.SignKey";
  /** Тип подписи ключей которые считаются общими для всех локальных корреспондентов */
  private final String ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY = "AllLocalOrg.SignKeyLevel";
  /** Признак удаления ключей подписи, которые считаются общими для всех локальных корреспондентов */
  private final String ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistSignKey";
  /** Таблица ключей шифрования, которые считаются общими для всех локальных корреспондентов */
  private final String ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY = "AllLocalOrg.CryptoKey";
  /** Признак удаления ключей шифрования, которые считаются общими для всех локальных корреспондентов */
  private final String ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY = "AllLocalOrg.DeleteExistCryptonKey";
  
  
  
  /** Таблица ключей подписи, которые считаются общими для всех внешних корреспондентов */
  private final String ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY = "AllExternalOrg.SignKey";
  /** Тип подписи ключей которые считаются общими для всех внешних корреспондентов */
  private final String ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY = "AllExternalOrg.SignKeyLevel";
  /** Признак удаления ключей подписи, которые считаются общими для всех внешних корреспондентов */
  private final String ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY = "AllExternalOrg.DeleteExistSignKey";
  /** Таблица ключей шифрования, которые считаются общими для всех внешних корреспондентов */
  private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY = "AllExternalOrg.CryptoKey";
  /** Признак удаления ключей шифрования, которые считаются общими для всех внешних корреспондентов */
  private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1 = "AllExternalOrg.DeleteExistCryptonKey";
  /**
   * Both spellings of the group-wide crypto delete flag are read. See deleteExistKey for which one
   * wins.
   */
  private final String ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2 = "AllExternalOrg.DeleteExistCryptoKey";
  
  
  
  /** Таблица ключей подписи корреспондентов */
  private final String ATTR_SIGNKEY_NAME_PROPERTY = ".SignKey";
  /** Тип подписи ключей корреспондентов */
  private final String ATTR_SIGNKEY_LEVEL_PROPERTY = ".SignKeyLevel";
  /**
   * Level used for any numbered sign key of the org whose own ".SignKeyLevel<n>" is missing or
   * empty.
   */
  private final String ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT = ".SignKeyLevelDefault";
  /** Признак удаления ключей подписи корреспондентов */
  private final String ATTR_SIGNKEY_DELETE_PROPERTY = ".DeleteExistSignKey";
  /** Таблица ключей шифрования корреспондентов */
  private final String ATTR_CRYPTOKEY_NAME_PROPERTY = ".CryptoKey";
  /** Признак удаления ключей шифрования корреспондентов */
  private final String ATTR_CRYPTOKEY_DELETE_PROPERTY1 = ".DeleteExistCryptoKey";
  private final String ATTR_CRYPTOKEY_DELETE_PROPERTY2 = ".DeleteExistCryptonKey";
  
  /** Константы для задания типов хранилищ сертификатов */
  private static final String SYSTEM_STORE = "System";
  private static final String FILE_STORE = "File";
    
  /** Имя хранилища сертификатов по умолчанию */
  private static final String ATTR_DEFAULT_STORE = "MY";
  /** Объект для чтения информации из файла с описанием обновления ключей */
  private static ConfigProp conf;
  /** Признак необходимости добавления сертификата в хранилище ключей и сертификатов */
  private boolean addCertificateToStore = true;

  
  public void setSrc(String _src) {
    this.src = _src;
  }
  
  public void execute() throws UpdateException {
    // The database must be set for the system and the session before any manager is used below.
    DBMS db = (DBMS)project.getUserBean("courier.database");
    DBMS.setSystemDBMS(db);
    Session.getCommonManager().setDBMS(db);

    // The existence check gives a clearer error than the read failure would. Read errors are still
    // reported separately below.
    File file = new File(src);
    if(!file.exists())
      throw new UpdateException("Не найден файл с обновлением ключей: " + src);
    
    try {
      conf = new ConfigProp(src);
    } catch(IOException ex) {
      throw new UpdateException("Ошибка при чтении файла с обновлением ключей: "+ src + "\n" + ex.getMessage());
    }

    // Признак необходимости добавления сертификата в хранилище ключей и сертификатов
    addCertificateToStore = conf.getProperty(ATTR_ADD_CERTIFICATE_TO_STORE_PROPERTY, "true").equalsIgnoreCase("true");

    
    /* Получаем список внешних корреспондентов */
    List orgsList = getExternalOrgsList();
    // External orgs are processed fully, deletions then additions, before local orgs. A failure in
    // the external pass leaves the local orgs untouched.
    executeOrgs(file, orgsList, true);
    /* Получаем список внутренних корреспондентов */
    orgsList = getLocalOrgsList();
    executeOrgs(file, orgsList, false);
  }


  /** Добавляет новые ключи корреспондентам 
   * 
   * @param file - файл с описанием обновления ключей.
   * @param orgsList - список корреспондентов для которых выполняем обновление ключей. 
   * @param externalOrg - признак выполнения обновлений для внешних корреспондентов.
   * 
   * @throws UpdateException
   */
  protected void executeOrgs(File file, List<Org> orgsList, boolean externalOrg) throws UpdateException {
    
    /* Удаляем ключи если требуется для нужных корреспондентов */
    deleteExistKey(orgsList, externalOrg);
    
    /* Выполняем обновление общих ключей подписи (ключей которые считаются общими для всех корреспондентов)*/
    String allOrgSignCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_NAME_PROPERTY);
    String allOrgSignLevel = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_LEVEL_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_LEVEL_PROPERTY);
    for(Org org : orgsList) {
      // The common-key name is the same for every org, so a missing name ends the loop at once.
      // The missing-level check below runs only when a name is set and the list has at least one
      // org.
      if(allOrgSignCertFileName == null || allOrgSignCertFileName.length() == 0)
        break;
      
      /* Если Тип подписи для общих файлов не задан */
      if(allOrgSignLevel == null || allOrgSignLevel.length() == 0)
        throw new UpdateException("Не указан тип подписи для сертификата: " + allOrgSignCertFileName);

      // The common file is reopened and parsed for each org, and each org gets its own level
      // entries for the same keys.
      addSignKeysToOrg(file, org, allOrgSignCertFileName, allOrgSignLevel);
    }
   
    /* Выполняем обновление общих ключей шифрования (ключей которые считаются общими для всех корреспондентов)*/
    String allOrgCryptoCertFileName = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_CRYPTOKEY_NAME_PROPERTY : ATTR_ALL_LOCALORG_CRYPTOKEY_NAME_PROPERTY);
    for(Org org : orgsList) {
      if(allOrgCryptoCertFileName == null || allOrgCryptoCertFileName.length() == 0)
        break;
      
      addCryptoKeysToOrg(file, org, allOrgCryptoCertFileName);
    }


    /* Проходимся по всему списку корреспондентов */
    for(Org org : orgsList) {
      // Numbered keys start at 1 and stop at the first missing or empty name. With ORG.SignKey1,
      // ORG.SignKey2 and ORG.SignKey4 set, only files 1 and 2 are loaded.
      int i = 1;
      
      /* Тип подписи по умолчанию для корреспондента */
      String signLevelDefault = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY_DEFAULT);
      
      /* Цикл по всем ключам подписи корреспондента */
      while(true) {
        String certFileName = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_NAME_PROPERTY + i);
        String certSignKeyLevel = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_LEVEL_PROPERTY + i);
        
        if(certFileName == null || certFileName.length() == 0)
          break;
        
        /* Если Тип подписи для сертификата не задан */
        if(certSignKeyLevel == null || certSignKeyLevel.length() == 0) {
          // A numbered level overrides the org's ".SignKeyLevelDefault". Without either one, the
          // run stops at this file, and files already processed stay applied.
          certSignKeyLevel = signLevelDefault;
          
          if(certSignKeyLevel == null || certSignKeyLevel.length() == 0)
            throw new UpdateException("Не указан тип подписи для сертификата: " + certFileName);
        }
        
        addSignKeysToOrg(file, org, certFileName, certSignKeyLevel);
        i++;
      }
    }
    
    
    /* Проходимся по всему списку корреспондентов */
    for(Org org : orgsList) {
      int i = 1;
      
      /* Цикл по всем ключам шифрования корреспондента */
      while(true) {
        String certFileName = conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_NAME_PROPERTY + i);
        
        if(certFileName == null || certFileName.length() == 0)
          break;
        
        addCryptoKeysToOrg(file, org, certFileName);
        i++;
      }
    }

    
    
  }


  /** Обновляет список ключей шифрования корреспонденту
   * 
   * @param file - файл с описанием обновления ключей.
   * @param org - корреспондент для которого выполняем добавление
   * @param certFileName - имя файла сертификата.
   * @throws UpdateException
   */
  protected void addCryptoKeysToOrg(File file, Org org, String certFileName) throws UpdateException {
    
    // Получаем список всех ключей шифрования корреспондента
    List<CryptoKey> cryptoKeyList;
    try {
      // The org's list is read once and each certificate's key is appended. The full list is then
      // written back at the end, so a failure mid-file leaves the org's list unchanged while saved
      // keys remain in the DB.
      cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
    } catch(EDBException ex) {
      throw new UpdateException("Ошибка при получении ключей шифрования корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
    }

    /* Открываем файл с сертификатами */
    File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
    MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
    
    // Получаем список соответствующих сертификатов
    List<MSCertificate> listCertificate = store.getCertificateList();
    
    /* Проходим в цикле по всем сертификатам */
    for(MSCertificate msCert : listCertificate) {
      
      /* Добавляем ключ шифрования в базу */
      CryptoKey cryptoKey = addCryptoKeyToDB(msCert, org);
      
      /* Добавляем к списку ключей шифрования корреспондента */
      cryptoKeyList.add(cryptoKey);

      /* Если для корреспондента указано особенное значение то берем его */
      String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
      // A per-org ".AddCerttificateToStore" overrides the global flag. If absent or empty, the
      // global value applies. Any value other than "true" (ignoring case) disables adding.
      boolean addCertificateToStoreOrg = (prop == null || prop.length() == 0) ? addCertificateToStore : prop.equalsIgnoreCase("true");
      
      /* Добавляем сертификат в хранилище ключей и сертификатов */
      addCertificateToStore(msCert, addCertificateToStoreOrg);
    }
    store.close();
    
    try {
      Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeyList);
    } catch(SQLException ex) {
      throw new UpdateException("Ошибка при установке ключей шифрования для корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
    }
  }
  
  
  /** Добавляет новый ключ шифрования в БД, если его еще там нет
   * 
   * @param msCert - экземпляр нового сертификата.
   * @param org - корреспондент для которого выполняем добавление
   * @return - ключ шифрования.
   * 
   * @throws UpdateException 
   */
  protected CryptoKey addCryptoKeyToDB(MSCertificate msCert, Org org) throws UpdateException {

    /* Извлекаем параметры сертификата */
    String certName = msCert.toString();
    String certPublicKeyRef = msCert.getID();
    Date beginDate = msCert.getValidFromDate();
    Date endDate = msCert.getValidToDate();
    
    
    /* Получаем ключ шифрования или создаем его в базе */
    CryptoKey cryptoKey;
    try {
      // The key is looked up by the certificate ID used as the public key reference. If found, it
      // is reused rather than duplicated.
      cryptoKey = getCryptoKey(certName, certPublicKeyRef,
                               org.getExchangeAgreement());
    } catch(SQLException ex) {
      throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
    }
    CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
    /* Устанавливаем все недостающие характеристики для ключа */
    cryptoKey.setInfo(keyInfo);
    
    try {
      // The key is saved here, before the caller writes the org's list. So a key stays in the DB
      // even if binding it to the org fails later.
      Session.getCommonManager().save(cryptoKey);
    } catch(Exception ex) {
      throw new UpdateException("Ошибка сохранеия ключа шифрования: " + certName + "\n" + ex.getMessage());
    }

    return cryptoKey;
  }

  
  /** Возвращает или создает ключ шифрования из информации в сертификате
   * 
   * @param cryptoKeyName - имя ключа.
   * @param publicKeyRef - сслыка на открытый ключ.
   * @param localOrgExchange
   * @return - ключ шифрования.
   * 
   * @throws SQLException 
   */
  protected CryptoKey getCryptoKey(String cryptoKeyName, String publicKeyRef,
                                   ExchangeAgreement localOrgExchange) throws SQLException {
    CryptoKey cryptoKey = null;
    try {
      // A "not found" exception and a null result are treated the same way: a new key is built
      // below.
      cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(publicKeyRef);
    } catch(EDBObjectNotFound ex) {
      /* Ключа в базе нет, будет создан новый */
    }
 
    if(cryptoKey == null) {
      cryptoKey = new CryptoKey();
      cryptoKey.setName(cryptoKeyName);
      cryptoKey.setPublicKeyRef(publicKeyRef);
      /* Ссылка на закрытый ключ не известна */
      cryptoKey.setPrivateKeyRef("");
      // The algorithm is taken from the exchange agreement only for new keys. A key found by
      // public key keeps its stored algorithm.
      cryptoKey.setAlgorithm(localOrgExchange.getCryptoAlgorithm());
    }
    
    return cryptoKey;
  }
  
  
  /** Обновляет список ключей подписи корреспонденту
   * 
   * @param file - файл с описанием обновления ключей.
   * @param org - корреспондент для которого выполняем добавление
   * @param certFileName - имя файла сертификата.
   * @param certSignKeyLevel - тип подписи.
   * @throws UpdateException
   */
  protected void addSignKeysToOrg(File file, Org org, String certFileName, String certSignKeyLevel) throws UpdateException {
    
    /* Получаем экземпляр типа подписи сертификата */
    SignLevel signLevel;
    try {
      // The level is resolved once per file and applies to every certificate in it.
      signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(certSignKeyLevel);
    } catch(SQLException ex) {
      throw new UpdateException("Ошибка получения типа подписи: " + certSignKeyLevel + "\n" + ex.getMessage());
    }

    /* Открываем файл с сертификатами */
    File certFile = new File(file.getAbsoluteFile().getParentFile(), certFileName);
    MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
    
    // Получаем список соответствующих сертификатов
    List<MSCertificate> listCertificate = store.getCertificateList();
    
    /* Ключи подписи, добавленные корреспонденту */
    List orgKeyList = new ArrayList();
    
    /* Проходим в цикле по всем сертификатам */
    for(MSCertificate msCert : listCertificate) {
      
      /* Добавляем ключ подписи в базу */
      SignKey signKey = addSignKeyToDB(msCert, org);
      

      // Добавляем ключ в список ключей корреспондента
      orgKeyList.add(signKey);

      /* Устанавливаем уровень подписи созданного ключа */
      SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
      
      /* Получаем список всех SignKeyLevel */
      List<SignKeyLevel> signKeyLevelList;
      try {
        // The org's level list is re-read for each certificate. This lets the previous iteration's
        // write be seen, so the same key/level pair, with the level name compared
        // case-insensitively, is not added twice.
        signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
      } catch(SQLException ex) {
        throw new UpdateException("Ошибка при получении типов подписей у корреспондента: " +
                                  org.getSystemName() + "\n" + ex.getMessage());
      }

      /* Проверяем может уже существует SignKeyLevel для обновляемого */
      boolean addSignLevel = true;
      // Key equality is decided by SignKey.equals. Levels are matched by name, ignoring case.
      for(SignKeyLevel _signKeyLevel : signKeyLevelList) {
        if(_signKeyLevel.getKey().equals(signKey) && _signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName())) {
          addSignLevel = false;
          break;
        }
      }
      
      if(addSignLevel)
        signKeyLevelList.add(signKeyLevel);

      
      try {
        Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
      } catch(SQLException ex) {
        throw new UpdateException("Ошибка при установке типов подписей корреспонденту: " + org.getSystemName() + "\n" + ex.getMessage());
      }
      
      
      /* Если для корреспондента указано особенное значение то берем его */
      String prop = conf.getProperty(org.getSystemName() + ATTR_ADD_ORGCERTIFICATE_TO_STORE_PROPERTY);
      boolean addCertificateToStoreOrg = (prop == null || prop.length() == 0) ? addCertificateToStore : prop.equalsIgnoreCase("true");
      
      /* Добавляем сертификат в хранилище ключей и сертификатов */
      addCertificateToStore(msCert, addCertificateToStoreOrg);
    }
    store.close();
    
    
    // Only for local orgs, every user gets access to the sign keys added from this file. The
    // user's current key list is read and extended, then stored back.
    if(org instanceof LocalOrg) {

      /* Получаем список пользователей */
      List<User> userList;
      try {
        userList = Session.getCoreManager().getUserManager().getUserList();
      } catch(EDBException ex) {
        throw new UpdateException("Ошибка при получении списка пользователей!", ex);
      }
      

      /* Проходимся по всему списку пользователей и добавляем новые ключи подписи ко всем пользователям */
      for(User user : userList) {
        
        /* Получаем список ключей к которым имеет доступ пользователь */
        List<SignKey> userKeys;
        try {
          userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
        } catch(EDBException ex) {
          throw new UpdateException("Ошибка при получении списка доступных ключей у пользователя " + user.getName() + "!", ex);
        }
        
        /* Добавляем к списку ключи подписи корреспондента */
        userKeys.addAll(orgKeyList);
        
        /* Сохраняем обратно список ключей. */
        try {
          // Access is stored under the "SignKey" object type and replaces the user's previous set
          // with the extended list.
          AccessManager.setAccess(Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
        } catch(SQLException ex) {
          throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);
        }
      }
    }
  }
  
  
  /** Возвращает список внешних корреспондентов из БД
   * 
   * @return - список внешних корреспондентов.
   * @throws UpdateException
   */
  protected List<ExternalOrg> getExternalOrgsList() throws UpdateException {
    List<ExternalOrg> orgsList;
    
    try {
      orgsList = Session.getCoreManager().getOrgManager().getExternalOrgList();
    } catch(EDBException ex) {
      throw new UpdateException("Ошибка получения списка корреспондентов: " + ex.getMessage());
    }
    
    return orgsList;
  }


  /** Возвращает список локальных корреспондентов из БД
   * 
   * @return - список локальных корреспондентов.
   * @throws UpdateException
   */
  protected List<LocalOrg> getLocalOrgsList() throws UpdateException {
    List<LocalOrg> orgsList;
    
    try {
      orgsList = Session.getCoreManager().getOrgManager().getLocalOrgList();
    } catch(EDBException ex) {
      throw new UpdateException("Ошибка получения списка корреспондентов: " + ex.getMessage());
    }
    
    return orgsList;
  }

  
  
  /** Добавляет новый ключ подписи в БД, если его еще там нет
   * 
   * @param msCert - экземпляр нового сертификата.
   * @param org - корреспондент для которого выполняем добавление
   * @return - ключ подписи.
   * 
   * @throws UpdateException 
   */
  protected SignKey addSignKeyToDB(MSCertificate msCert, Org org) throws UpdateException {

    /* Извлекаем параметры сертификата */
    String certName = msCert.toString();
    String certPublicKeyRef = msCert.getID();
    Date beginDate = msCert.getValidFromDate();
    Date endDate = msCert.getValidToDate();
    
    
    /* Получаем ключ подписи или создаем его в базе */
    SignKey signKey;
    try {
      signKey = getSignKey(certName, certPublicKeyRef,
                           org.getExchangeAgreement());
    } catch(SQLException ex) {
      throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
    }
    CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
    /* Устанавливаем все недостающие характеристики для ключа */
    signKey.setInfo(keyInfo);
    
    try {
      Session.getCoreManager().save(signKey);
    } catch(SQLException ex) {
      throw new UpdateException("Ошибка сохранеии ключа подписи: " + certName + "\n" + ex.getMessage());
    }

    return signKey;
  }

  
  
  /**
   * Carries only the certificate's validity period into the key.
   */
  protected CryptoKeyInfo getKeyInfo(Date dateIn, Date dateOut) {
    CryptoKeyInfo keyInfo = new CryptoKeyInfo();
    keyInfo.setBeginDate(dateIn);
    keyInfo.setEndDate(dateOut);
    return keyInfo;
  }



  /** Возвращает или создает ключ подписи из информации в сертификате
   * 
   * @param signKeyName - имя ключа.
   * @param publicKeyRef - сслыка на открытый ключ.
   * @param localOrgExchange
   * @return - ключ подписи.
   * 
   * @throws SQLException 
   */
  protected SignKey getSignKey(String signKeyName, String publicKeyRef,
                               ExchangeAgreement localOrgExchange) throws SQLException {
    SignKey signKey = null;
    try {
      // A sign key is matched by public key together with the algorithm name and provider from the
      // org's exchange agreement. The same certificate under a different sign algorithm yields a
      // separate new key.
      signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(
        publicKeyRef,
        localOrgExchange.getSignAlgorithm().getAlgName(),
        localOrgExchange.getSignAlgorithm().getProvider()
      );
    } catch(EDBObjectNotFound ex) {
      /* Ключа в базе нет, будет создан новый */
    }
 
    if(signKey == null) {
      signKey = new SignKey();
      signKey.setName(signKeyName);
      signKey.setPublicKeyRef(publicKeyRef);
      /* Ссылка на закрытый ключ не известна */
      signKey.setPrivateKeyRef("");
      signKey.setAlgorithm(localOrgExchange.getSignAlgorithm());
    }
    
    return signKey;
  }
  
  /**
   * Despite its name, deleteKeyOrg is the "add to store" flag. When it is false, nothing is
   * written to the store.
   */
  protected void addCertificateToStore(MSCertificate msCert, boolean deleteKeyOrg) {
    if(!deleteKeyOrg)
      return;
    
    /* Получаем тип хранилища сертификатов */
    String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
    /* Получаем имя хранилища сертификатов */
    String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");

    // When the security properties are not set, the system store "MY" is used.
    if(storeType == null)
      storeType = SYSTEM_STORE;
    if(storeName == null)
      storeName = ATTR_DEFAULT_STORE;

    /* Открываем хранилище сертификатов */
    MSCertificateStore msStore;
    // For the "File" type, storeName is taken as a file path. Type names are compared ignoring
    // case. Any other type throws an unchecked ProviderException, not an UpdateException.
    if(storeType.equalsIgnoreCase(FILE_STORE))
      msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
    else if(storeType.equalsIgnoreCase(SYSTEM_STORE))
      msStore = MSCertificateStore.openSystemStore(null, storeName);
    else
      throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);

    /* Добавляем сертификат в хранилище сертификатов */
    try {
      msStore.addOrReplaceCertificate(msCert);
      /* Сохраняем и закрываем хранилище сертификатов */
      msStore.commit();
    } finally {
      msStore.close();
    }
  }
  
  /** Удаляет ключи если требуется для указанных корреспондентов
   * 
   * @param orgsList - список корреспондентов для которых выполняем удаление ключей. 
   * @param externalOrg - признак выполнения обновлений для внешних корреспондентов.
   * 
   * @throws UpdateException
   */
  protected void deleteExistKey(List<Org> orgsList, boolean externalOrg) throws UpdateException {
    
    /* Проходимся по всему списку корреспондентов */
    for(Org org : orgsList) {

      /* Признак необходимости удаления существующих ключей подписи у корреспондента */
      boolean deleteSignKey = conf.getProperty(org.getSystemName() + ATTR_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
      /* Признак необходимости удаления существующих ключей шифрования у корреспондента */
      boolean deleteCryptoKey;
      // Either spelling of the per-org crypto delete flag is accepted. The ".DeleteExistCryptoKey"
      // spelling is read first. If it is present with any value, the other spelling is ignored,
      // even when the first one is not "true".
      if(conf.getProperty(org.getSystemName() + ATTR_CRYPTOKEY_DELETE_PROPERTY1) != null)
        deleteCryptoKey = conf.getProperty(org.getSystemName() +  ATTR_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
      else
        deleteCryptoKey = conf.getProperty(org.getSystemName() +  ATTR_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
      
      /* Признак необходимости удаления существующих ключей подписи у корреспондентов */
      boolean deleteAllExternalOrgSignKey = conf.getProperty(externalOrg ? ATTR_ALL_EXTERNALORG_SIGNKEY_DELETE_PROPERTY : ATTR_ALL_LOCALORG_SIGNKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");

      /* Признак необходимости удаления существующих ключей шифрования у корреспондентов */
      boolean deleteAllExternalOrgCryptoKey;
      if(externalOrg) {
        // For the external group the precedence is reversed:
        // "AllExternalOrg.DeleteExistCryptonKey" wins over "AllExternalOrg.DeleteExistCryptoKey"
        // whenever it is present.
        if(conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1) != null)
          deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY1).equalsIgnoreCase("true");
        else
          deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_EXTERNALORG_CRYPTOKEY_DELETE_PROPERTY2, "false").equalsIgnoreCase("true");
      } else {
        deleteAllExternalOrgCryptoKey = conf.getProperty(ATTR_ALL_LOCALORG_CRYPTOKEY_DELETE_PROPERTY, "false").equalsIgnoreCase("true");
      }


      // Deleting means writing an empty list for the org. executeOrgs calls this before any keys
      // are added for the group, so keys added later in the same run are kept.
      if(deleteSignKey || deleteAllExternalOrgSignKey) {
        
        try {
          /* Удаляем у корреспондента ключи подписи */
          Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, new ArrayList(0));
        } catch(SQLException ex) {
          throw new UpdateException("Ошибка удалении ключей подписи у корреспондента: " +
                                    org.getSystemName() + "\n" + ex.getMessage());
        }
      }

      if(deleteCryptoKey || deleteAllExternalOrgCryptoKey) {
        
        try {
          /* Удаляем у корреспондента ключи шифрования */
          Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, new ArrayList(0));
        } catch(SQLException ex) {
          throw new UpdateException("Ошибка удалении ключей шифрования у корреспондента: " +
                                    org.getSystemName() + "\n" + ex.getMessage());
        }
      }
    }
  }


}
