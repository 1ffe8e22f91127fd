/*
 * Reads an XML auto-send configuration with JAXB and derives from it the document types watched
 * per folder, a message title and body, and, through the session's sign manager, the sign
 * variants, sign levels and sign keys for each configured document type. A lazily created
 * singleton holds only the config file location, which is resolved once at construction. Each
 * config-reading call parses the file again, so edits to the file show up on the next call. The
 * sign methods form a chain: variants per type feed levels per type, which feed keys per type.
 * JAXB and manager errors are logged and become null results or skipped entries instead of being
 * thrown.
 */
package com.priretec.courier.action.formanswerdoc;

import com.priretec.courier.action.formanswerdoc.jaxb.ConfigType;
import com.priretec.courier.action.formanswerdoc.jaxb.FolderType;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.util.EDBException;

import java.io.File;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import ru.priretec.core.Log;

public class ReadFormAnswerDocConfig {

  /**
   * Stays null when the file was absent at construction; nothing resets it, so the singleton never
   * notices a file created later.
   */
  private File config = null;
  private static String configFileName = "DocAutoSend.xml";

  /**
   * If the GlobalConfigDir property is null, java.io.File treats the name as a path relative to
   * the working directory.
   */
  private ReadFormAnswerDocConfig() {
    String cfgDir = Session.getSession().getConfig().getProperty("GlobalConfigDir");
    File config = new File(cfgDir, configFileName);
    if (config.exists())
      this.config = config;
  }

  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile ReadFormAnswerDocConfig uniqueInstance;

  /**
   * The second null check inside the lock stops two threads that both passed the first check from
   * each building an instance.
   */
  public static ReadFormAnswerDocConfig getInstance() {
    if (uniqueInstance == null) {
      synchronized (ReadFormAnswerDocConfig.class) {
        if (uniqueInstance == null) {
          uniqueInstance = new ReadFormAnswerDocConfig();
        }
      }
    }
    return uniqueInstance;
  }

  /**
   * Builds a new JAXBContext and unmarshaller on every call and parses the file again. A failure
   * at any of the three steps is logged and gives null, the same as a missing file.
   */
  public ConfigType getDocAutoSendConfig() {
    if (null == config) {
      return null;
    }

    JAXBContext context = null;
    try {
      context = JAXBContext.newInstance("com.priretec.courier.action.formanswerdoc.jaxb");
    }
    catch (JAXBException ex) {
      Log.error("Ошибка разбора файла конфигурации DocAutoSend.xml.\n", ex);
    }
    if (null == context) {
      return null;
    }

    Unmarshaller unmarshaler = null;
    try {
      unmarshaler = context.createUnmarshaller();
    }
    catch (JAXBException ex) {
      Log.error("Ошибка разбора файла конфигурации DocAutoSend.xml.\n", ex);
    }
    if (null == unmarshaler) {
      return null;
    }

    JAXBElement<ConfigType> jaxbElement = null;
    try {
      // The unmarshal result is cast to JAXBElement, so the root element must map to a JAXBElement
      // wrapping ConfigType.
      jaxbElement = (JAXBElement<ConfigType>) unmarshaler.unmarshal(config);
    }
    catch (JAXBException ex) {
      Log.error("Ошибка разбора файла конфигурации DocAutoSend.xml.\n", ex);
    }
    return jaxbElement == null ? null : jaxbElement.getValue();
  }

  /**
   * Parses the file up to three times in one call. Returns null both when there is no config and
   * when it has no folders element.
   */
  public List<FolderType> getCheckingFolderList() {
    if (null == getDocAutoSendConfig()) {
      return null;
    }

    return getDocAutoSendConfig().getFolders() == null ? null : getDocAutoSendConfig().getFolders().getFolder();
  }

//получаем список для папки (в каких типы документов отслеживаются)
  public Map<String, List<String>> getDocTypeSystemNameForFolder() {
    // The map is created before the null check, but a missing config still returns null. A config
    // with no folders returns this empty map instead.
    final Map<String, List<String>> result = new HashMap<String, List<String>>(1);

    if (null == getDocAutoSendConfig()) {
      return null;
    }

    final List<FolderType> folderList = getCheckingFolderList();
    if (null == folderList) {
      return result;
    }

    for (FolderType folderTypeFromConfig : folderList) {
      String folderName = folderTypeFromConfig.getName();
      List<String> docTypeSystemNameList = folderTypeFromConfig.getDocType();
      // If two folders share a name, put keeps the later folder's list.
      result.put(folderName, docTypeSystemNameList);
    }

    return result;
  }

  /**
   * Collects document types across all folders into a set, so a type listed in several folders
   * appears once. For example, folders A{x,y} and B{y,z} give {x,y,z}. Returns null when there is
   * no config.
   */
  public Set<String> getAllDocTypesFromConfig() {
    ConfigType configType = getDocAutoSendConfig();
    if (null == configType) {
      return null;
    }

    final Set<String> result = new HashSet<String>(1);
    if (null == configType.getFolders()) {
      return result;
    }
    for (FolderType folderType : configType.getFolders().getFolder()) {
      for (String docTypeSystemName : folderType.getDocType()) {
        result.add(docTypeSystemName);
      }
    }
    return result;
  }

  /**
   * Gives "" when there is no config. Otherwise the file is parsed a second time to read the
   * title.
   */
  public String getMessageTitle() {
    String result = "";
    if (null != getDocAutoSendConfig()) {
      result = getDocAutoSendConfig().getMessage().getTitle();
    }
    return result;
  }

  public String getMessageBody() {
    String result = "";
    if (null != getDocAutoSendConfig()) {
      result = getDocAutoSendConfig().getMessage().getBody();
    }
    return result;
  }

  /**
   * Returns an empty map, not null, when there is no config. Each type is resolved to a DocType
   * and then to its sign variants.
   */
  public Map<String, List<SignVariant>> getSignVariantsListForDocType() {
    final Map<String, List<SignVariant>> result = new HashMap<String, List<SignVariant>>(1);
    final Set<String> docTypeSystemNames = getAllDocTypesFromConfig();
    if (null == docTypeSystemNames) {
      return result;
    }
    for (String docTypeSystemName : docTypeSystemNames) {
      DocType docType = null;
      try {
        docType = Session.getCoreManager().getDocTypeManager().getType(docTypeSystemName);
      }
      catch (EUnknownDocType ignore) {
        Log.error("Неизвестный тип документа " + docTypeSystemName);
      }
      List<SignVariant> signVariantList = null;
      try {
        signVariantList = Session.getCoreManager().getSignManager().getSignVariantsByDocType(docType);
      }
      catch (EDBException ex) {
        Log.error("Ошибка получения типа документа", ex);
      }
      // Drops a type whose name is unknown or whose variant lookup failed, so the map holds only
      // fully resolved types.
      if (docType == null || signVariantList == null) {
        continue;
      }

      result.put(docTypeSystemName, signVariantList);
    }
    return result;
  }

  /**
   * For each type, appends the levels of all its variants into one list without removing
   * duplicates. An any-sign variant contributes the level of every key-level pair of the current
   * org. Example: variants [anySign, v2], org pairs (k1,L1),(k2,L1), v2 levels [L2] give [L1, L1,
   * L2].
   */
  public Map<String, List<SignLevel>> getSignLevelForDocType() {
    final LocalOrg localOrg = Session.getSession().getCurrentOrg();

    final Map<String, List<SignLevel>> result = new HashMap<String, List<SignLevel>>(1);
    for (Map.Entry<String, List<SignVariant>> entry : getSignVariantsListForDocType().entrySet()) {
      // One list per document type, shared by all of that type's variants.
      List<SignLevel> resultList = new ArrayList<SignLevel>(1);
      for (final SignVariant signVariant : entry.getValue()) {
        List<SignLevel> signLevelList = null;
        try {
          if (signVariant.isAnySign()) {
            List<SignKeyLevel> signKeyLevelList = null;
            try {
              signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(localOrg);
            }
            catch (SQLException ex) {
              Log.error("Ошибка получения списика пар значений ключ подписи - уровень подписи для варианта подписи Любая подпись", ex);
            }
            if (null != signKeyLevelList) {
              for (SignKeyLevel signKeyLevel : signKeyLevelList) {
                resultList.add(signKeyLevel.getLevel());
              }
            }
          }
          else {
            // Only this branch sets signLevelList; the any-sign branch adds its levels straight
            // into resultList.
            signLevelList = Session.getCoreManager().getSignManager().getSignLevelsBySignVariant(signVariant);
          }
        }
        catch (EDBException ex) {
          Log.error("Ошибка получения типа документа", ex);
        }
        if (signLevelList != null) {
          for (SignLevel signLevel : signLevelList) {
            resultList.add(signLevel);
          }
        }
      }
      result.put(entry.getKey(), resultList);
    }
    return result;
  }

  /**
   * For each document type, picks from the org's key-level pairs the keys whose level name matches
   * one of the type's levels. When the current user holds the key, its certificate must also be
   * valid now.
   */
  public Map<String, List<SignKey>> getSignKeyListFromDocType() {
    List<SignKeyLevel> signKeyLevelList = null;

    final LocalOrg localOrg = Session.getSession().getCurrentOrg();

    final User user = Session.getSession().getCurrentUser();

    try {
      signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(localOrg);
    }
    catch (SQLException ex) {
      Log.error("Ошибка получения пары ключ подписи - уровень подписи", ex);
    }

    List<SignKey> userSignKeyList = null;
    try {
      userSignKeyList = Session.getCoreManager().getSignManager().getSignKeysByUserAndOrg(user, localOrg);
    }
    catch (EDBException ex) {
      Log.error("Ошибка получения списка ключей подписи для пользователя, зарегистрированного от организации", ex);
    }

    final Map<String, List<SignKey>> signKeysOfDocType = new HashMap<String, List<SignKey>>(1);
    // If either lookup failed, returns an empty map even when types are configured.
    if (null == signKeyLevelList || null == userSignKeyList) {
      return signKeysOfDocType;
    }
    for (Map.Entry<String, List<SignLevel>> entry : getSignLevelForDocType().entrySet()) {
      List<SignLevel> signLevelList = entry.getValue();
      List<SignKey> resultSignKeyList = new ArrayList<SignKey>(1);

      for (SignLevel signLevelForDocType : signLevelList) {
        for (SignKeyLevel signKeyLevel : signKeyLevelList) {
          // Levels are matched by name, ignoring case, not by object identity.
          if (signLevelForDocType.getName().equalsIgnoreCase(signKeyLevel.getLevel().getName())) {
            if (userSignKeyList.contains(signKeyLevel.getKey())) {
              try {
                signKeyLevel.getKey().getInfo().validate(new Date());
              }
              catch (CertificateException e) {
                String msg = new StringBuffer("Срок действия сертификата ").append(signKeyLevel.getKey().getName()).append(" истек.").toString();
                Log.warn(msg);
                // Skips only this key-level pair; the loops go on with the next pair.
                continue;
              }
            }
            // A key whose level matches several of the type's levels, or that appears in several
            // pairs, is added once for each match.
            resultSignKeyList.add(signKeyLevel.getKey());
          }
        }
      }
      signKeysOfDocType.put(entry.getKey(), resultSignKeyList);
    }

    return signKeysOfDocType;

  }

  /**
   * Groups the current user's keys that have a currently valid certificate by their sign level,
   * using the org's key-level pairs. Example: pairs (k1,L1),(k2,L1),(k3,L2) with the user holding
   * k1 and k3 give {L1:[k1], L2:[k3]}. Grouping depends on how SignLevel defines equality, because
   * levels are HashMap keys.
   */
  public Map<SignLevel, List<SignKey>> getActualSignKeyForSignLevel() {
    final Map<SignLevel, List<SignKey>> result = new HashMap<SignLevel, List<SignKey>>(1);
    final User user = Session.getSession().getCurrentUser();
    final LocalOrg localOrg = Session.getSession().getCurrentOrg();

    List<SignKeyLevel> listOfSignKeysByLevel = null;
    try {
      listOfSignKeysByLevel = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(localOrg);
    }
    catch (SQLException ex) {
      Log.error("Ошибка при получении списка пар \"ключ подписи\" - \"уровень подписи\"", ex);
    }

    List<SignKey> userSignKeyList = null;
    try {
      userSignKeyList = Session.getCoreManager().getSignManager().getSignKeysByUserAndOrg(user, localOrg);
    }
    catch (EDBException ex) {
      Log.error("Ошибка получения списка ключей подписи для пользователя, зарегистрированного от организации", ex);
    }

    if (null != userSignKeyList && null != listOfSignKeysByLevel) {
      for (SignKeyLevel signKeyLevel : listOfSignKeysByLevel) {
        // A fresh list is made for each pair but is only stored when its level is not yet in the
        // map.
        final List<SignKey> listOfSignKey = new ArrayList<SignKey>(1);
        final SignLevel signLevel = signKeyLevel.getLevel();
        final SignKey signKey = signKeyLevel.getKey();
        if (!userSignKeyList.contains(signKey)) {
          continue;
        }
        else {
          try {
            signKey.getInfo().validate(new Date());
          }
          catch (CertificateException e) {
            Log.warn("Сертификат " + signKey.getName() + " просрочен или не валиден");
            continue;
          }
          // The empty-map branch and the new-level branch do the same thing: start a one-key list
          // for the level.
          if (result.isEmpty()) {
            listOfSignKey.add(signKey);
            result.put(signLevel, listOfSignKey);
          }
          else {
            if (result.containsKey(signLevel)) {
              List<SignKey> tmpListOfSignKeys = result.get(signLevel);
              tmpListOfSignKeys.add(signKey);
              continue;
            }
            else {
              listOfSignKey.add(signKey);
              result.put(signLevel, listOfSignKey);
            }
          }
        }
      }
    }
    else {
      // Both paths return the same map, which stays empty when either lookup failed.
      return result;
    }

    return result;
  }

  /**
   * Unlike getDocTypeSystemNameForFolder, returns an empty map rather than null when there is no
   * config, because getCheckingFolderList returns null in that case too.
   */
  public Map<String, List<String>> getListOfDocTypesSystemNameInFolder() {
    final Map<String, List<String>> result = new HashMap<String, List<String>>(1);

    final List<com.priretec.courier.action.formanswerdoc.jaxb.FolderType> folderList = getCheckingFolderList();
    if (null == folderList) {
      return result;
    }

    for (com.priretec.courier.action.formanswerdoc.jaxb.FolderType folderTypeFromConfig : folderList) {
      String folderName = folderTypeFromConfig.getName();
      result.put(folderName, folderTypeFromConfig.getDocType());
    }

    return result;
  }

  /**
   * Returns "" whatever the config holds.
   */
  public String getFormatedMessageBody() {
    return "";
  }

}
