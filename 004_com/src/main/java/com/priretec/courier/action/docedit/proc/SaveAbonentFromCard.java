/*
 * Registers the encryption keys listed in a document's "certs" table, then attaches the table's
 * keys to an external organisation chosen by the TYPEREG field. Rows flagged ForCrypt are resolved
 * to CryptoKey objects, reusing a known key or building one from the key store, and are saved
 * through addCryptoKeyToSystem. For the "Регистрация УПФР" type an existing organisation gets sign
 * and encryption keys at level "представительПФР". For any other type except "Регистрация
 * провайдера", an organisation is fetched or created from a composed system name, given keys at
 * level "руководитель", saved and moved into one abonent group. Each step reports failure in a
 * dialog and the log; some steps stop the action and others let it continue.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.model.CommonUtils;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.security.Key;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reuses the organisation lookup or creation inherited from SaveAsAbonent and replaces its invoke
 * with the key-card flow.
 */
public class SaveAbonentFromCard
  extends SaveAsAbonent
{
  @Override
  public void invoke(IEditActionAccess editAccess, DocContent docContent, String param)
  {
    IDocTable certsTable = docContent.getTable("certs");
    // The row count is taken once and handed to addKeys, so both passes walk the same rows.
    int rowCount = certsTable.getRowCount();
    try
    {
      // Only the first configured crypto algorithm's key store is used; if the list is empty, the
      // exception lands in the catch below and invoke stops.
      KeyStore keyStore = Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList().get(0).getKeyStore(IPasswordRecovery.DUMMY_PASSWORD);
      List<CryptoKey> keys = new ArrayList<>(1);
      for (int j = 0; j < rowCount; j++)
      {
        ITableRow row = certsTable.getRow(j);
        String publicKeyRef = (String)row.getValue("CertID");
        // A missing ForCrypt value counts as false; only rows set to true yield a key here, and
        // addKeys applies the same test.
        boolean forCrypt = (row.getValue("ForCrypt") != null) && (((Boolean)row.getValue("ForCrypt")).booleanValue());
        if (forCrypt)
        {
          CryptoKey key = null;
          try
          {
            // A key already known by this public key reference is reused; only the
            // EDBObjectNotFound case builds a new one.
            key = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(publicKeyRef);
          }
          catch (EDBObjectNotFound notFound)
          {
            // Key is not yet known: build it from the key store entry
            Key pubKey = keyStore.getKey(publicKeyRef, null);
            String keyName = getKeyName(pubKey, publicKeyRef);
            key = new CryptoKey();
            key.setName(keyName);
            key.setAlgorithm(Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList().get(0));
            key.setPublicKeyRef(publicKeyRef);
            key.setPrivateKeyRef("");
          }
          keys.add(key);
        }
      }
      // Each collected key is looked up again there, and only a lookup that fails with
      // SQLException leads to a save.
      addCryptoKeyToSystem(keys);
    }
    catch (Exception e)
    {
      // Any failure in the key pass ends invoke before any organisation is touched.
      JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при добавлении ключей шифрования в систему\"systemName\":" + e.getMessage());
      Msg.logStackTrace(e);
      return;
    }
    ExchangeAgreement exchangeAgreement = Session.getSession().getCurrentOrg().getExchangeAgreement();
    String typeReg = docContent.getField("TYPEREG").getValue();
    // A null TYPEREG or the provider type skips all organisation handling, so only the key
    // registration above takes effect.
    if ((typeReg != null) && !typeReg.equals("Регистрация провайдера"))
    {
      if (typeReg.equals("Регистрация УПФР")) {
        try
        {
          // This branch uses an existing organisation found by SYSTEMNAME_U; it neither saves it
          // nor changes groups, and returns whether or not addKeys succeeds.
          ExternalOrg upfrOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField("SYSTEMNAME_U").getValue());
          addKeys(upfrOrg, exchangeAgreement, certsTable, rowCount, "представительПФР");
          return;
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при обновлении ключей для " + docContent.getField("NAME_U").getValue() + ":" + e.getMessage());
          Msg.logStackTrace(e);
          return;
        }
      }
      // Each part is left-padded with zeros to 3, 3 and 6 characters, so REGION_S 7, RAYON_S 12
      // and REGNUM_S 345 give "007-012-000345".
      String systemName = StringTools.padLeft(docContent.getField("REGION_S").getValue(), 3, '0') + "-" + StringTools.padLeft(docContent.getField("RAYON_S").getValue(), 3, '0') + "-" + StringTools.padLeft(docContent.getField("REGNUM_S").getValue(), 6, '0');
      String name = docContent.getField("NAME_S").getValue();
      ExternalOrg externalOrg;
      try {
        externalOrg = getExternalOrg(name, exchangeAgreement, systemName);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при получении/создании страхователя " + systemName + ":" + e.getMessage());
        Msg.logStackTrace(e);
        return;
      }
      try {
        // A key setup failure is only reported; the organisation is still saved below.
        addKeys(externalOrg, exchangeAgreement, certsTable, rowCount, "руководитель");
      } catch (Exception e) {
        JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при настройке ключей для страхователя " + systemName + ":" + e.getMessage());
        Msg.logStackTrace(e);
      }
      try {
        // A failed save stops here, so group membership is left unchanged.
        Session.getCoreManager().save(externalOrg);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при сохранении страхователя " + systemName + ":" + e.getMessage());
        Msg.logStackTrace(e);
        return;
      }
      try {
        // Removing every group link for this organisation before the step below leaves it in just
        // the NAME_U group; a failure here is reported and the group step still runs.
        CommonUtils.executeQueryEx("DELETE FROM AbonentGroupOrgs WHERE Org=" + externalOrg.getDBID(), new Object[0]);
      } catch (SQLException e) {
        JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при удалении организации из группы абонентов для страхователя " + systemName + ":" + e.getMessage());
        Msg.logStackTrace(e);
      }
      try {
        String groupName = docContent.getField("NAME_U").getValue();
        AbonentGroup abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(groupName);
        List<ExternalOrg> abonentsList = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
        // The list is read after the delete, and equals decides membership, so the group is
        // rewritten only when the organisation is absent.
        if (abonentsList.indexOf(externalOrg) == -1) {
          abonentsList.add(externalOrg);
          Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonentsList);
        }
      } catch (Exception e) {
        JOptionPane.showMessageDialog(editAccess.getParentComponent(), "Ошибка при добавлении организации в группу абонентов для страхователя " + systemName + ":" + e.getMessage());
        Msg.logStackTrace(e);
      }
      return;
    }
  }
  
  /**
   * Registers keys whose public key lookup throws SQLException; other exceptions propagate, as does
   * a failed save.
   */
  public static void addCryptoKeyToSystem(List<CryptoKey> keyList)
    throws Exception
  {
    for (CryptoKey ck_current : keyList) {
      try
      {
        Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(ck_current.getPublicKeyRef());
      } catch (SQLException e) {
        // A fresh key receives the name and both references, so the saved object starts without
        // any other state from the input key.
        CryptoKey key = new CryptoKey();
        key.setName(ck_current.getName());
        key.setPublicKeyRef(ck_current.getPublicKeyRef());
        key.setPrivateKeyRef(ck_current.getPrivateKeyRef());
        CryptoKeyInfo info = key.getInfo();
        // Validity dates are copied only when a certificate is present; the cast requires it to be
        // an MSCertificate.
        MSCertificate certificate = (MSCertificate)key.getCertificate();
        if (certificate != null) {
          info.setBeginDate(certificate.getJCACertificate().getNotBefore());
          info.setEndDate(certificate.getJCACertificate().getNotAfter());
        }
        // Like invoke, this always assigns the first configured algorithm.
        key.setAlgorithm(Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList().get(0));
        Session.getCoreManager().save(key);
      }
    }
  }
  
  /**
   * Returns the certificate subject, a key's own toString text from a class in a package
   * containing "priretec", or else the alias; pubKey must not be null outside the certificate case.
   */
  protected static String getKeyName(Key pubKey, String alias)
    throws Exception
  {
    String name = alias;
    // A certificate is named by its subject DN, with toString as the fallback when getName returns
    // an empty string.
    if ((pubKey instanceof X509Certificate)) {
      Principal subject = ((X509Certificate)pubKey).getSubjectDN();
      name = subject.getName();
      if (name.length() == 0) name = subject.toString();  
    }
    else
    {
      // Only use toString() of the provider's own key classes that override it
      Class keyClass = pubKey.getClass();
      // getMethod finds the public toString, and a declaring class of Object means the key class
      // never overrides it.
      Class toStringClass = keyClass.getMethod("toString").getDeclaringClass();
      if (!toStringClass.equals(Object.class)) {
        String packageName = keyClass.getPackage().getName();
        if (packageName.indexOf("priretec") >= 0) name = pubKey.toString(); 
      }
    }
    return name;
  }
  
  private static void addKeys(ExternalOrg org, ExchangeAgreement ea, IDocTable table, int rowCount, String level)
    throws Exception
  {
    try
    {
      // The organisation's current sign-key levels are edited in place and written back at the
      // end.
      List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
      List<CryptoKey> cryptoKeyList = new ArrayList<>(1);
      for (int i = 0; i < rowCount; i++) {
        ITableRow row = table.getRow(i);
        String publicKeyRef = (String)row.getValue("CertID");
        boolean forCrypt = (row.getValue("ForCrypt") != null) && (((Boolean)row.getValue("ForCrypt")).booleanValue());
        // Every row, flagged for encryption or not, gets a sign key resolved with the exchange
        // agreement's sign algorithm name and provider.
        SignKey signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef, ea.getSignAlgorithm().getAlgName(), ea.getSignAlgorithm().getProvider());
        
        SignLevel signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(level);
        SignKeyLevel skl = new SignKeyLevel(signKey, signLevel);
        int id = -1;
        // The last entry whose key equals this row's key is found and replaced; for example, [A,
        // B] with a row for A becomes [B, A at the new level].
        for (SignKeyLevel signKeyLevel : signKeyLevelList) {
          if (signKeyLevel.getKey().equals(signKey)) {
            id = signKeyLevelList.indexOf(signKeyLevel);
          }
        }
        if (id != -1) {
          signKeyLevelList.remove(id);
        }
        signKeyLevelList.add(skl);
        // Only ForCrypt rows are collected, and setCryptoKeyListByOrg then assigns exactly this
        // list, so a key on a row that is not flagged is not among them.
        if (forCrypt) {
          CryptoKey cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(publicKeyRef);
          cryptoKeyList.add(cryptoKey);
        }
      }
      

      Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeyList);
      Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
    }
    catch (Exception ex) {
      // Wrapping gives the caller a message equal to the cause's toString, which includes its
      // class name.
      throw new Exception(ex);
    }
  }
}
