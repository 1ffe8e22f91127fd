/*
 * Imports correspondent data from the tables of the given database into courier objects: crypto
 * keys from UserName, external organizations with their attribute and account dictionary rows from
 * ORG and USERLIST (read through OrgInfo), and sign keys with their sign levels from UserSign.
 * Each of the three entry methods wraps its worker, so a failure is written to the error log
 * rather than thrown, unless writing the log itself fails. Failures on single rows are logged and
 * the loop goes on. The steps depend on order: organizations look up crypto keys imported before
 * them, and sign-key levels look up external organizations imported before them. The counters and
 * the wasError flag add up across all calls on one session.
 */
package com.priretec.courier.exchange.c4import;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ImportSession {
  
  private File errorLog;
  /**
   * Set by every logError call and never reset, so it shows whether any step of the session logged
   * a problem.
   */
  private boolean wasError;
  
  /**
   * Each counter goes up only after a save succeeds, so objects that already existed or failed to
   * save are not counted.
   */
  private int importedOrgs;
  private int importedCryptoKeys;
  private int importedSignKeys;
  
  private DBMS db;
  private User user;
  
  /**
   * Default agreement fetched once in the constructor. Its crypto and sign algorithms go to every
   * new key, and it is passed to every new ExternalOrg.
   */
  private ExchangeAgreement exchangeAgreement;
  /**
   * Sign levels loaded once by ID (1, 2 and 4) and chosen per key in assignKeyLevel.
   */
  private SignLevel firstSign;
  private SignLevel secondSign;
  private SignLevel onlyOneSign;
  
  ImportSession(File _errorLog, DBMS _db, User _user) 
  throws Exception {
    errorLog = _errorLog;
    db = _db;
    user = _user;
    
    exchangeAgreement = ExchangeAgreement.getDefaultExchangeAgreement();
    firstSign = SignLevel.getSignLevelByID(1);
    secondSign = SignLevel.getSignLevelByID(2);
    onlyOneSign = SignLevel.getSignLevelByID(4);
  }
  
  boolean isWasError() {
    return wasError;
  }
  
  int getImportedOrgs() {
    return importedOrgs;
  }
  
  int getImportedCryptoKeys() {
    return importedCryptoKeys;
  }
  
  int getImportedSignKeys() {
    return importedSignKeys;
  }
  
  /**
   * Any exception from the worker, including a failed query, is logged and not rethrown, so
   * callers learn of it only through isWasError.
   */
  void importCryptoKeys() 
  throws Exception {
    try {
      importCryptoKeysImpl();
    } catch (Exception ex) {
      logError("Ошибка при импорте ключей шифрования", ex);
    }
  }
  
  private void importCryptoKeysImpl() 
  throws Exception {
    PreparedStatement stmt = db.prepareStatement
    ("SELECT \"KEY\",ShortName,FullName FROM UserName");
    try {
      ResultSet rs = stmt.executeQuery();
      try {
        // A row whose KEY already matches a CryptoKey is skipped. Only the not-found case creates
        // a key, so running the import again adds no duplicates.
        while (rs.next()) {
          String keyid = rs.getString(1);
          String shortName = rs.getString(2);
          String name = rs.getString(3);
          
          try {
            CryptoKey.getCryptoKeyByPublicKey(keyid);
          } catch (EDBObjectNotFound notFound) {
            try {
              CryptoKey key = new CryptoKey();
              key.setName(name);
              key.setSystemName(shortName);
              key.setCryptoAlgorithm(exchangeAgreement.getCryptoAlgorithm());
              key.setPublicKeyRef(keyid);
              // The source gives only the public key reference, so the private key reference is
              // left empty.
              key.setPrivateKeyRef("");
              key.save();
              importedCryptoKeys++;
            } catch (Exception ex) {
              logError("Ошибка при импорте ключа шифрования "+keyid, ex);
            }
          }
        }
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
  }
  
  void importOrgs
  (String attr_BANK, String attr_BIC, String attr_BANK_KS) 
  throws Exception {
    try {
      importOrgsImpl(attr_BANK, attr_BIC, attr_BANK_KS);
    } catch (Exception ex) {
      logError("Ошибка при импорте корреспондентов", ex);
    }
  }
  
  private void importOrgsImpl
  (String attr_BANK, String attr_BIC, String attr_BANK_KS) 
  throws Exception {
    List orgInfos = OrgInfo.readOrgs(db);
    for (Iterator i=orgInfos.iterator(); i.hasNext();) {
      OrgInfo info = (OrgInfo) i.next();
      // An organization none of whose accounts appear in USERLIST has no system name and cannot be
      // matched, so it is logged and skipped.
      if (info.systemName == null) {
        logError("Для организации "+info.name+
        " не найдено системное имя");
        continue;
      }
      // An organization already known as local is left alone. Everything below, including
      // attribute and account rows, applies only to external ones.
      try {
        LocalOrg.getLocalOrgBySystemName(info.systemName);
        continue;
      } catch (EDBObjectNotFound ex) {
        // not a local organization, import it as external
      }
      ExternalOrg org;
      try {
        org = ExternalOrg.getExternalOrgBySystemName(info.systemName);
      } catch (EDBObjectNotFound notFound) {
        // An external organization found by system name is reused. Only new ones get the default
        // agreement and raise importedOrgs.
        org = new ExternalOrg(info.systemName, info.name, exchangeAgreement);
        try {
          org.save();
          importedOrgs++;
        } catch (Exception ex) {
          logError("Ошибка при импорте организации "+info.name, ex);
        }
      }
      // This crypto key lookup has no catch of its own, so a key missing from the store ends the
      // loop for all remaining organizations, which is why crypto keys are imported first. The key
      // is added to the list only once, even on repeated imports.
      if (info.keyInfo != null) {
        CryptoKey ckey = CryptoKey.getCryptoKeyByPublicKey(info.keyInfo);
        List ckeys = org.getCryptoKeyList();
        if (!ckeys.contains(ckey)) ckeys.add(ckey);
        org.setCryptoKeyList(ckeys);
      }
      // Attribute rows and account rows are added in separate try blocks, so a failure in one
      // still lets the other run.
      try {
        addOrgAttrib(info, attr_BANK, attr_BIC, attr_BANK_KS);
      } catch (Exception ex) {
        logError("Ошибка при заведение атрибутов организации "+info.name, ex);
      }
      try {
        addNLSPlat(info);
      } catch (Exception ex) {
        logError("Ошибка при заведение счетов организации "+info.name, ex);
      }
    }
  }
  
  private void addOrgAttrib
  (OrgInfo info, String attr_BANK, String attr_BIC, String attr_BANK_KS) 
  throws Exception {
    // The dictionary is looked up by name on each call. A missing definition raises an exception,
    // which the caller logs.
    Dictionary dict = QuickReferens.getDictionary("org_attrib");
    if (dict == null)
      throw new Exception("Неизвестный справочник: org_attrib");
    DictionaryTable table = new DictionaryTable(dict);
    
    String[] fieldname = {"SYSTEMNAME"};
    String[] fieldval = {info.systemName};
    // An existing row with the same SYSTEMNAME means the attributes are already there, so nothing
    // is written. The statement behind the result set is closed on both paths.
    ResultSet rs = table.select(fieldname, fieldval, false);
    try {
      if (rs.next()) return;
    } finally {
      rs.getStatement().close();
    }
    
    // The row is built from the dictionary's own field list, matched case-insensitively, so a
    // field not named here still gets a value, an empty string. For example, fields SYSTEMNAME,
    // NAME and NOTE give systemName, name and "".
    FieldDesc[] fd = dict.getFieldList();
    List df = new ArrayList();
    for (int i=0; i<fd.length; i++) {
      String fieldName = fd[i].getName();
      if (fieldName.equalsIgnoreCase("SYSTEMNAME"))
        df.add(new DictField(fd[i], info.systemName));
      else if (fieldName.equalsIgnoreCase("NAME"))
        df.add(new DictField(fd[i], info.name));
      else if (fieldName.equalsIgnoreCase("INN"))
        df.add(new DictField(fd[i], info.inn));
      else if (fieldName.equalsIgnoreCase("KPP"))
        df.add(new DictField(fd[i], info.kpp));
      else if (fieldName.equalsIgnoreCase("OKPO"))
        df.add(new DictField(fd[i], info.okpo));
      else if (fieldName.equalsIgnoreCase("NAMEV"))
        df.add(new DictField(fd[i], info.name_v));
      else if (fieldName.equalsIgnoreCase("PRED"))
        df.add(new DictField(fd[i], info.pred));
      else if (fieldName.equalsIgnoreCase("BUH"))
        df.add(new DictField(fd[i], info.buh));
      else if (fieldName.equalsIgnoreCase("NLS")) {
        // The first account's number is used. The list is not empty here, because a system name is
        // only ever found by scanning the accounts.
        String nls = ((AccountInfo) info.accounts.get(0)).nls;
        df.add(new DictField(fd[i], nls));
      } else if (fieldName.equalsIgnoreCase("BANK"))
        df.add(new DictField(fd[i], attr_BANK));
      else if (fieldName.equalsIgnoreCase("BIC"))
        df.add(new DictField(fd[i], attr_BIC));
      else if (fieldName.equalsIgnoreCase("BANK_KS"))
        df.add(new DictField(fd[i], attr_BANK_KS));
      else df.add(new DictField(fd[i], ""));
    }
    DictField[] list = new DictField[df.size()];
    df.toArray(list);
    table.insert(list);
  }
  
  /**
   * Adds one Nls_plat row per account, covering both the accounts read for the organization and
   * those added from USERLIST.
   */
  private void addNLSPlat(OrgInfo info) 
  throws Exception {
    for (Iterator i=info.accounts.iterator(); i.hasNext();) {
      AccountInfo account = (AccountInfo) i.next();
      addNLSPlat(info, account);
    }
  }
  
  private void addNLSPlat(OrgInfo info, AccountInfo account) 
  throws Exception {
    Dictionary dict = QuickReferens.getDictionary("Nls_plat");
    if (dict == null)
      throw new Exception("Неизвестный справочник: Nls_plat");
    DictionaryTable table = new DictionaryTable(dict);
    
    String[] fieldname = {"NLS_PLAT"};
    String[] fieldval = {account.nls};
    // Rows are keyed by account number alone, so an account already present under any organization
    // is skipped.
    ResultSet rs = table.select(fieldname, fieldval, false);
    try {
      if (rs.next()) return;
    } finally {
      rs.getStatement().close();
    }
    
    FieldDesc[] fd = dict.getFieldList();
    List df = new ArrayList();
    for (int i=0; i<fd.length; i++) {
      String fieldName = fd[i].getName();
      // SYSTEMNAME gets the importing user's system name and NAME_ORG gets the organization's.
      // MakeExtraction is "1" when doImport is set, which readUserList does for accounts listed in
      // USERLIST under the org's system name, and "0" otherwise. Fields not named here are empty.
      if (fieldName.equalsIgnoreCase("NLS_PLAT"))
        df.add(new DictField(fd[i], account.nls));
      else if (fieldName.equalsIgnoreCase("NAME_NLS"))
        df.add(new DictField(fd[i], account.namls));
      else if (fieldName.equalsIgnoreCase("NAME_ORG"))
        df.add(new DictField(fd[i], info.systemName));
      else if (fieldName.equalsIgnoreCase("SYSTEMNAME"))
        df.add(new DictField(fd[i], user.getSystemName()));
      else if (fieldName.equalsIgnoreCase("MakeExtraction"))
        df.add(new DictField(fd[i], account.doImport ? "1" : "0"));
      else df.add(new DictField(fd[i], ""));
    }
    DictField[] list = new DictField[df.size()];
    df.toArray(list);
    table.insert(list);
  }
  
  /**
   * Key levels are attached to external organizations found by system name, so this step runs
   * after importOrgs. A missing organization is logged for that key.
   */
  void importSignKeys() 
  throws Exception {
    try {
      importSignKeysImpl();
    } catch (Exception ex) {
      logError("Ошибка при импорте ключей подписи", ex);
    }
  }
  
  private void importSignKeysImpl() 
  throws Exception {
    PreparedStatement stmt = db.prepareStatement
    ("SELECT \"KEY\",USER_NAME,FULL_NAME,SIGN_NUMB,ONLY_ONE FROM UserSign");
    // The agreement's sign algorithm is used in two ways: its name and provider are the lookup
    // key, and the algorithm itself is set on new keys.
    SignAlgorithm signAlg = exchangeAgreement.getSignAlgorithm();
    try {
      ResultSet rs = stmt.executeQuery();
      try {
        while (rs.next()) {
          String keyid = rs.getString(1);
          String shortName = rs.getString(2);
          String name = rs.getString(3);
          int signNumb = rs.getInt(4);
          boolean onlyOne = rs.getBoolean(5);
          
          SignKey key = null;
          try {
            key = SignKey.getSignKeyByPublicKey
            (keyid, signAlg.getAlgName(), signAlg.getProvider());
          } catch (EDBObjectNotFound notFound) {
            try {
              key = new SignKey();
              key.setName(name);
              key.setPublicKeyRef(keyid);
              key.setPrivateKeyRef("");
              key.setSignAlgorithm(signAlg);
              key.save();
              importedSignKeys++;
            } catch (Exception ex) {
              logError("Ошибка при импорте ключа подписи "+keyid, ex);
            }
          }
          // Levels are assigned to existing keys as well as new ones, so a rerun can add levels
          // that were missing before.
          if (key != null) {
            try {
              assignKeyLevel(key, shortName, signNumb, onlyOne);
            } catch (Exception ex) {
              logError("Ошибка при установке уровня ключа подписи "+keyid, ex);
            }
          }
        }
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
  }
  
  private void assignKeyLevel
  (SignKey key, String shortName, int signNumb, boolean onlyOne) 
  throws Exception {
    // ONLY_ONE takes priority over SIGN_NUMB. Otherwise 1 and 2 pick the first and second level,
    // and any other number, such as 3 with onlyOne false, assigns nothing.
    SignLevel level = null;
    if (onlyOne) level = onlyOneSign;
    else if (signNumb == 1) level = firstSign;
    else if (signNumb == 2) level = secondSign;
    if (level == null) return;
    // A key whose USER_NAME names a local organization gets no level.
    try {
      LocalOrg.getLocalOrgBySystemName(shortName);
      return;
    } catch (EDBObjectNotFound ex) {
      // key levels are assigned only for external organizations
    }
    ExternalOrg org = ExternalOrg.getExternalOrgBySystemName(shortName);
    // The organization's whole list is read, checked for the same key and level pair, extended and
    // written back, so an existing assignment is not added twice.
    List sklList = SignKeyLevel.getListByOrg(org);
    for (Iterator i=sklList.iterator(); i.hasNext();) {
      SignKeyLevel skl = (SignKeyLevel) i.next();
      if (skl.getKey().equals(key) && skl.getLevel().equals(level))
        return;
    }
    sklList.add(new SignKeyLevel(key, level));
    SignKeyLevel.setListForOrg(org, sklList);
  }
  
  /**
   * Each message opens the log in append mode and closes it again, so earlier entries are kept. An
   * I/O failure here is thrown out of the entry methods' catch blocks.
   */
  private void logError(String info) 
  throws Exception {
    wasError = true;
    PrintWriter f = new PrintWriter(new FileWriter(errorLog, true));
    try {
      f.println(info);
    } finally {
      f.close();
    }
  }
  
  /**
   * Same as the one-argument form, followed by the exception's stack trace.
   */
  private void logError(String info, Exception ex) 
  throws Exception {
    wasError = true;
    PrintWriter f = new PrintWriter(new FileWriter(errorLog, true));
    try {
      f.println(info);
      ex.printStackTrace(f);
    } finally {
      f.close();
    }
  }
  
}
