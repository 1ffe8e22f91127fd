/*
 * Copies certificate validity periods onto stored key records. importDoc reads every PublicKeyRef
 * value from the SignKey and CryptoKey tables through getListKeys. It then loads the
 * MPROCertKeyStore key store and records each certificate's not-before and not-after dates under
 * its alias. Each key whose reference equals an alias gets those dates set on its CryptoKeyInfo
 * and saved. Per-table counts go through message to an appended log file and a dialog.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class ImportInfoKey implements IImport {

  private static String  PUBLIC_KEY = "PublicKeyRef";
  private static String  TABLE_SIGN = "SignKey";
  private static String  TABLE_CRYPTO = "CryptoKey";
  public static String  ERROR_FILE_NAME = "CryptoKeyImportError.log";
  /**
   * BEGIN_DATE and END_DATE are the keys of the per-alias map filled from the key store and read
   * back in both key loops.
   */
  public static String  BEGIN_DATE = "BeginDate";
  public static String  END_DATE   = "EndDate";
  /**
   * Set at the start of importDoc; message uses it as the dialog parent, so message only works
   * after importDoc has assigned it.
   */
  private IProgressIndicator pi;

  public void init(Element element) throws Exception {
  }

  public int importDoc(IProgressIndicator iProgressIndicator) throws Exception {

    pi = iProgressIndicator;
    
    //Данные для вывода результатов операции
    int KeySignInfo = 0, viewKeySign=0;
    // The view counters count every listed key; the info counters count only keys whose dates were
    // saved. For example, 5 sign keys with 3 matching aliases and one SQLException gives
    // viewKeySign 5 and KeySignInfo 2.
    int KeyCryptoInfo = 0, viewKeyCrypto = 0;
    
    List listCryptoKey = new ArrayList();// Список криптоключей
    List listSignKey = new ArrayList(); // Список ключей подписи
    Map _infoCertificate = new HashMap(); //Срок действия сертификата

    // A failed read is printed and leaves that list empty, so its loop does nothing and both of
    // its counters stay 0.
    try {
      listCryptoKey = getListKeys(TABLE_CRYPTO, PUBLIC_KEY);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      listSignKey = getListKeys(TABLE_SIGN, PUBLIC_KEY);
    } catch (Exception ex) {
      ex.printStackTrace();
    }


    // загр по-умол MPROCertKeyStore
    KeyStore ks = KeyStore.getInstance("MPROCertKeyStore");
    // загружаем MPROCertKeyStore в keyStore
    ks.load(null, null);
    // собираем сроки действия всех сертификатов из keyStore
    Enumeration enumeration = ks.aliases();

    // The key store must be loaded before aliases() is called. Every alias is stored, so a key
    // reference matches only when it equals an alias string exactly.
    while (enumeration.hasMoreElements()) {
      String certID = (String) enumeration.nextElement();
      X509Certificate mproCert = (X509Certificate) ks.getCertificate(certID);

      Date beginDate = mproCert.getNotBefore();
      Date endDate = mproCert.getNotAfter();
      Map _param = new HashMap();
      _param.put(BEGIN_DATE, beginDate);
      _param.put(END_DATE, endDate);
      _infoCertificate.put(certID, _param);
    }

    LocalOrg current_org = LocalOrg.getCurrentOrg();
    // Sign keys are looked up with the current organisation's exchange-agreement algorithm and
    // provider. Crypto keys are looked up by public key alone.
    SignAlgorithm skeyAlg = current_org.getExchangeAgreement().getSignAlgorithm();

    for ( int i=0; i < listSignKey.size(); i++){

      viewKeySign++;

      String publicKey = (String) listSignKey.get(i);

      Map infoKey = new HashMap();
      if (_infoCertificate.containsKey(publicKey)) {
        infoKey = (Map) _infoCertificate.get(publicKey);
      }

      // A key with no matching alias keeps the empty map and is skipped, so it counts as viewed
      // but not imported.
      if ( ! infoKey.isEmpty() ){

        Date beginDate = (Date) infoKey.get(BEGIN_DATE);
        Date endDate   = (Date) infoKey.get(END_DATE);
        SignKey key = null;
        try {
          key = SignKey.getSignKeyByPublicKey( publicKey,
                   skeyAlg.getAlgName(), skeyAlg.getProvider() );

          CryptoKeyInfo inf = key.getInfo();

          inf.setBeginDate(beginDate);
          inf.setEndDate(endDate);
          inf.save();
          // Incremented only after save returns without an exception.
          KeySignInfo++;

        } catch (SQLException e) {
          // Only SQLException is caught here: it is printed and the loop goes on. Any other
          // exception leaves importDoc.
          e.printStackTrace(System.out);
        }
      }

    }



    for ( int i=0; i < listCryptoKey.size(); i++){

      viewKeyCrypto++;

      String publicKey = (String) listCryptoKey.get(i);

      Map infoKey = new HashMap();
      if (_infoCertificate.containsKey(publicKey)) {
        infoKey = (Map) _infoCertificate.get(publicKey);
      }
      if ( ! infoKey.isEmpty() ){

        Date beginDate = (Date) infoKey.get(BEGIN_DATE);
        Date endDate = (Date) infoKey.get(END_DATE);
        CryptoKey key = null;
        try {
          key = CryptoKey.getCryptoKeyByPublicKey( publicKey );

          CryptoKeyInfo inf = key.getInfo();

          inf.setBeginDate(beginDate);
          inf.setEndDate(endDate);
          inf.save();
          KeyCryptoInfo++;

        } catch ( SQLException e ){
          e.printStackTrace(System.out);
        }
      }

    }

    // Each result is appended to the log file and also shown in a dialog, because true is passed.
    message(new StringBuffer().append("Просмотрено ключей подписи: ").append(viewKeySign).append("\n")
           .append("Импортированы сроки действия ключей: ").append(KeySignInfo).toString(), true);
    message(new StringBuffer().append("Просмотрено ключей шифрования: ").append(viewKeyCrypto).append("\n")
           .append("Импортированы сроки действия ключей: ").append(KeyCryptoInfo).toString(), true);

    // The total number of keys updated across both tables.
    return KeySignInfo + KeyCryptoInfo;
  }

  private List getListKeys(String name_table, String name_field) throws ECheckFailed {
    List listKeys = new ArrayList();

    // The SELECT has no WHERE clause, so every row's value is added to the list, including
    // duplicates.
    String qwery_select = new StringBuffer().append("SELECT ").append(name_field).append(" FROM ").
        append(name_table).toString();
    DBMS db = DBMS.getSystemDBMS();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = db.prepareStatement(qwery_select);
      rs = stmt.executeQuery();
      {
        try {
          while (rs.next()) {
            listKeys.add(rs.getString(name_field));
          }
        } catch (SQLException e) {
          // SQL errors are rethrown as ECheckFailed with the original as cause.
          throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
        } finally {
          if (stmt != null) {
            stmt.close();
          }
          if (rs != null) {
            rs.close();
          }
        }
      }
    } catch (SQLException e) {
      throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
    }
    return listKeys;
  }

  private void message(String str, boolean mess) throws IOException {
    // The log file is opened in append mode under a relative name, so it lands in the working
    // directory. It is closed even when println fails.
    PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(ERROR_FILE_NAME, true)));
    try {
        p.println(str);
    } finally {
        p.close();
    }

    if (mess){
      JOptionPane.showMessageDialog(pi.getParentComponent(),str,"Результат импорта...", JOptionPane.CLOSED_OPTION);
    }

 }

}
