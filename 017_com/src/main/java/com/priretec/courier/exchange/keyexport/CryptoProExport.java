/*
 * Exports public-key certificates and database update scripts for each external organisation,
 * after the user picks in a modal calendar the date the keys take effect. For each org, execute
 * gathers certificates from the parameter lists and from the org's own keys into an in-memory
 * MSCertificateStore. It saves that store to the storeName file, writes an upgrade script and
 * creates a Doc carrying the file, with the date in field DD. The script is an NSC program when
 * the format's class name contains "Legacy", and an SQL script otherwise. The fields dt, cryptoAlg
 * and isLegacy are set inside execute's loop, and the script writers read them, so their output
 * depends on that loop having set them first.
 */
package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class CryptoProExport  extends AbstractKeyExport {
  /**
   * Activation date formatted as dd.MM.yyyy; it is set once per execute and written into every NSC
   * script and into every created Doc's DD field.
   */
  private String  dt = "";
  /**
   * Cipher algorithm of the org being processed, taken from its exchange agreement; every writer
   * uses it to pick crypto keys and to name the algorithm in SQL.
   */
  private CryptoAlgorithm cryptoAlg = null;
  /**
   * True while the current org's file format class name contains "Legacy"; it is recomputed per
   * org and chooses NSC output over SQL output.
   */
  private boolean isLegacy = false;
  /**
   * Kept so the key loops can give their expired-certificate message dialogs a parent component.
   */
  private IProgressIndicator pi;

  public CryptoProExport() {
  }

  @Override
  public void execute(final IProgressIndicator pi, final List externalOrgs) throws Exception {
    this.pi = pi;
    File storeFile = new File(storeName);
    // A modal calendar needs an owner; a Frame uses the Frame constructor, and any other active
    // window is cast to Dialog.
    Window owner = UITools.getActiveWindow();
    CalendarDialog dlg;
    if (owner instanceof java.awt.Frame)
      dlg = new CalendarDialog((java.awt.Frame)owner, true);
    else
      dlg = new CalendarDialog((Dialog)owner, true);
    Date date = new Date();
    dlg.setDate(date);
    dlg.setTitle("Выберите дату ввода ключей в действие");
    dlg.setVisible(true);
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    // Any status other than RET_OK means the dialog was cancelled, and nothing is exported.
    if (dlg.getReturnStatus() != CalendarPanelEx.RET_OK)  return;
    dt = dateFormat.format(dlg.getDate());
    // count starts at 1, so after the n-th org is handled the progress value is n out of
    // externalOrgs.size().
    int count = 1;
    pi.setSize(externalOrgs.size());
    for (Iterator iter = externalOrgs.iterator() ; iter.hasNext();) {
      ExternalOrg externalOrg = (ExternalOrg) iter.next();
      ExchangeAgreement exchangeAgreement = externalOrg.getExchangeAgreement();
      IDocFileFormat format =
        exchangeAgreement.getFileFormat().getExchangeFormat().getFileFormat();
      Msg.message(Msg.DEBUG, "format = " + format.getClass().getName());
      // Legacy handling is chosen by a substring of the format's runtime class name, not by a flag
      // on the agreement.
      if (format.getClass().getName().indexOf("Legacy") > -1)
        isLegacy = true;
      else
        isLegacy = false;
      pi.setProcessedInfo("Создание документа обновления для " + externalOrg);
      cryptoAlg = exchangeAgreement.getCryptoAlgorithm();
      Msg.message(Msg.DIAGNOSTIC, externalOrg.toString());
      // A fresh memory store is opened for each org, so certificates never carry over from one org
      // to the next.
      MSCertificateStore storeToSave =
        MSCertificateStore.openMemoryStore(null);
      // Certificates from the parameter lists go in first; if neither list yields a certificate,
      // the org is skipped and only the progress value advances.
      boolean cryptoOkToSave = putCryptoKeys(storeToSave, (List)parameters.get("cipherKeys"));
      Msg.message(Msg.DIAGNOSTIC, " cryptoOkToSave= " + cryptoOkToSave);
      boolean signOkToSave = putSignKeys(storeToSave, (List)parameters.get("signKeys"));
      Msg.message(Msg.DIAGNOSTIC, " signOkToSave= " + signOkToSave);
      if (!cryptoOkToSave && !signOkToSave) {
        pi.setProgress(count++);
        continue;
      }
      // The org's own keys are added next; &= still calls the put method when the flag is already
      // false, so both flags stay true only if both steps added certificates, and the org is
      // skipped only when both are false.
      List cryptoKeys = getCryptoKeys(externalOrg);
      cryptoOkToSave &= putCryptoKeys(storeToSave, cryptoKeys);
      Msg.message(Msg.DIAGNOSTIC, " cryptoOkToSave= " + cryptoOkToSave);
      List signKeys = getSignKeys(externalOrg);
      signOkToSave &= putSignKeys(storeToSave, signKeys);
      Msg.message(Msg.DIAGNOSTIC, " signOkToSave= " + signOkToSave);
      if (!cryptoOkToSave && !signOkToSave) {
        pi.setProgress(count++);
        continue;
      }
      Msg.message(Msg.DIAGNOSTIC, " storeToSave.saveToSST file= " + storeFile);
      // Every org writes to the same storeFile, so the script and Doc below are built from this
      // org's certificates before the next iteration overwrites it.
      storeToSave.saveToSST(storeFile, true);
      saveUpgradeFile(externalOrg, signKeys);
      Msg.message(Msg.DIAGNOSTIC, " create doc...");
      // The Doc is built from the saved store file; progress advances only when a Doc is returned.
      Doc doc = createDoc(externalOrg, storeFile, isLegacy);
      if (doc != null) {
        doc.getContent().getField("DD").setValue(dt);
        doc.save();
        pi.setProgress(count++);
      }
    }
  }

  /**
   * Adds the certificate behind each CryptoKey's public key to the store and returns true if at
   * least one was added. A null list, or keys that all lack a public key or a certificate, give
   * false. The public key is cast to MSCertPublicKey, so a key from another provider raises
   * ClassCastException. An expired certificate only triggers a warning dialog and is still added.
   */
  private boolean putCryptoKeys(final MSCertificateStore storeToSave, final List cryptoKeyList) throws Exception {
    boolean okToSave = false;
    if (cryptoKeyList != null) {
      Msg.message(Msg.DIAGNOSTIC, " putCryptoKeys");
      for (Iterator iter = cryptoKeyList.iterator(); iter.hasNext();) {
        PublicKey pubKey = ((CryptoKey)iter.next()).getPublicKey("".toCharArray());
        if (pubKey == null)  continue;
        MSCertificate cert = ((MSCertPublicKey)pubKey).getCertificate();
        if (cert == null) continue;
        if(cert.getValidToDate().before(new Date()))
        JOptionPane.showMessageDialog(pi.getParentComponent(),"Истек срок действия сертификата " + cert.getSubjectName());
        Msg.message(Msg.DIAGNOSTIC, " " + cert);
        storeToSave.addOrReplaceCertificate(cert);
        okToSave = true;
      }
    }
    return okToSave;
  }

  /**
   * Works like putCryptoKeys, but for SignKey, whose getPublicKey takes no argument.
   */
  private boolean putSignKeys(final MSCertificateStore storeToSave, final List signKeyList) throws Exception {
    boolean okToSave = false;
    if (signKeyList != null) {
      Msg.message(Msg.DIAGNOSTIC, " putSignKeys");
      for (Iterator iter = signKeyList.iterator(); iter.hasNext();) {
        PublicKey pubKey = ((SignKey)iter.next()).getPublicKey();
        if (pubKey == null) continue;
        MSCertificate cert = ((MSCertPublicKey)pubKey).getCertificate();
        if (cert == null) continue;
        if(cert.getValidToDate().before(new Date()))
          JOptionPane.showMessageDialog(pi.getParentComponent(),"Истек срок действия сертификата " + cert.getSubjectName());
        Msg.message(Msg.DIAGNOSTIC, " " + cert);
        storeToSave.addOrReplaceCertificate(cert);
        okToSave = true;
      }
    }
    return okToSave;
  }

  public void saveUpgradeFile(final ExternalOrg externalOrg, final List signKeys) throws Exception {
    if (!isLegacy)
      writeSQLScript(externalOrg);
    else
      writeNSCScript(externalOrg, signKeys);
  }

  /**
   * Writes ./upgrade.nsc in Cp866, overwriting any earlier file. The text is an NSC program whose
   * upgrade() applies the new keys to the DBF tables found through gd.ini. Names are spliced into
   * string literals through nscText, while key references and storeName are spliced in as they
   * are.
   */
  private void writeNSCScript(final ExternalOrg externalOrg, final List signKeys) throws Exception{
    PrintWriter os = getPrintWriter("./upgrade.nsc","Cp866");
    try {
      // The generated get_profile_string scans the ini file first for a line starting with
      // "[section]". Before the next line starting with "[", it then looks for a line starting
      // with the parameter name followed by a space or "=". It returns "" when the file, section,
      // parameter or "=" is missing.
      os.write("string get_profile_string(string f_name,string section,string p_name)\r\n{\r\n");
      os.write("string buf;                    //буфер под строку\r\n");
      os.write("string p_value=\"\";             //возвращаемая строка\r\n");
      os.write("int slen = section.length();   //длина имени секции\r\n");
      os.write("int plen = p_name.length();    //длина имени параметра\r\n");
      os.write("int nequ;                      //номер символа \"=\" в строке\r\n");
      os.write("file inif(f_name,\"rb\");        //открыть профайл\r\n");
      os.write("if( !inif ) return \"\";\r\n");
      os.write("  do {         //поиск секции\r\n");
      os.write("    buf = inif.gets(80);\r\n");
      os.write("    if ( inif.eof() ) return \"\";           //файл кончился\r\n");
      os.write("    if ( buf.length() < slen + 2           //имя секции больше строки\r\n");
      os.write("         || buf.substr(0,1) != \"[\"         //строка не начинается с \"[\"\r\n");
      os.write("         || buf.substr(1,slen) != section ) continue;  //не содержит имени секции\r\n");
      os.write("    if ( buf.substr(slen+1,1) == \"]\" ) break;\r\n");
      os.write("  } while ( true );\r\n");
      os.write("  do {         //поиск имени параметра\r\n");
      os.write("    buf = inif.gets(80);\r\n");
      os.write("    if ( inif.eof() || buf.substr(0,1) == \"[\" ) return \"\"; //файл кончился\r\n");
      os.write("    if ( buf.length() < plen ) continue;          //строка меньше имени параметра\r\n");
      os.write("    if ( buf.substr(0,plen) == p_name ) {         //есть имя параметра\r\n");
      os.write("      if ( buf.length() == plen ) return \"\";      //нет значения\r\n");
      os.write("//        имя параметра продолжается\r\n");
      os.write("      if ( buf.substr(plen,1) != \" \" && buf.substr(plen,1) != \"=\" ) continue;\r\n");
      os.write("      nequ = buf.find(\"=\",0);\r\n");
      os.write("      if ( nequ < 0 ) return \"\";                            //есть \"=\"\r\n");
      // Subtracting nequ+3 drops the "=" and two trailing characters of the line read: for buf
      // "Key=ab" plus two more characters, length is 8 and nequ is 3, so substr(4, 2) gives "ab".
      os.write("      p_value = buf.substr(nequ+1,buf.length()-nequ-3);     //то, что за \"=\"\r\n");
      os.write("      return p_value.strip();                               //убрать пробелы\r\n");
      os.write("    }\r\n");
      os.write("  } while ( true );\r\n");
      os.write("}\r\n");
      os.write("\r\n");
      os.write("void upgrade()\r\n");
      os.write("{\r\n");
      os.write("  string base = get_profile_string(\"gd.ini\",\"InfoSystem\",\"BaseDir\");\r\n");
      os.write("  string sert = get_profile_string(\"gd.ini\",\"Crypto\",\"CertKeyStoreName\");\r\n");
      os.write("  string inputdir = get_profile_string(\"gd.ini\",\"Communication\",\"InputDir\");\r\n");
      os.write("  string sert_name = \"" + storeName + "\";\r\n");
      // The local org is the one owned by the default folder of the current user's group; its
      // public key reference for cryptoAlg becomes newkey.
      User user = User.getCurrentUser();
      LocalOrg orgOwned = user.getUserGroup().getDefaultFolder().getOrgOwned();
      os.write("  string org_name = \"" + orgOwned.getSystemName() + "\";\r\n");
      os.write("  string newkey = \"" + orgOwned.getCryptoKey(cryptoAlg).getPublicKeyRef() + "\";\r\n");
      os.write("  string dt =\"" + dt + "\";\r\n");
      // The keys are applied only when the activation date is today or earlier; otherwise the else
      // branch below moves the store and copies the script into the upgrade subdirectory.
      os.write("  if(date(dt)<=date())\r\n");
      os.write("   {\r\n");
      // When base starts with ".." and sert does not, an extra copy of the store is placed at the
      // parent-relative sert path before the move.
      os.write("     if(base.substr(0,2)==\"..\"&&sert.substr(0,2)!=\"..\")\r\n");
      os.write("      {\r\n");
      os.write("         system().exec(\"copy \"+inputdir+\"\\\\\"+sert_name+\" ..\\\\\"+sert);\r\n");
      os.write("      }\r\n");
      os.write("     system().exec(\"move \"+inputdir+\"\\\\\"+sert_name+\" \"+sert);\r\n");
      // The local org's row in username.dbf is found by Shortname through the index; if it is
      // missing, the script reports an error and stops before touching the external org or the
      // signatures.
      os.write("     table_dbf username(base+\"\\\\username.dbf\");\r\n");
      os.write("     username.use_index(base+\"\\\\index\\\\usernam_.ntx\",\"Shortname\",false);\r\n");
      os.write("     username(\"Shortname\")=org_name;\r\n");
      os.write("     if(!username.seek())\r\n");
      os.write("      {\r\n");
      os.write("          rtm.error(\"С указанной организацией \"+org_name+\" не работаем!!!\");\r\n");
      os.write("          return;\r\n");
      os.write("      }\r\n");
      os.write("     username(\"key\")=newkey;\r\n");
      os.write("     username.update();\r\n");
      // The external org's row is appended when missing, and its key is updated otherwise. The key
      // is the first entry of its crypto key list for cryptoAlg, so an empty list throws
      // IndexOutOfBoundsException in Java while the script is being written.
      os.write("     username(\"Shortname\")=\"" + externalOrg.getSystemName() + "\";\r\n");
      os.write("     if(!username.seek())\r\n");
      os.write("      {\r\n");
      os.write("        username(\"Shortname\")=\"" + externalOrg.getSystemName() + "\";\r\n");
      os.write("        username(\"full_name\")=\"" + nscText(externalOrg.getName()) + "\";\r\n");
      os.write("        username(\"key\")=\"" + ((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "\";\r\n");
      os.write("        username.append();\r\n");
      os.write("      }\r\n");
      os.write("     else\r\n");
      os.write("      {\r\n");
      os.write("        username(\"key\")=\"" + ((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "\";\r\n");
      os.write("        username.update();\r\n");
      os.write("      }\r\n");
      // All of usersign.dbf is deleted and packed, so afterwards it holds only the rows appended
      // below.
      os.write("     table_dbf usersign(base+\"\\\\usersign.dbf\");\r\n");
      os.write("     for(bool res = usersign.top();res;res = usersign.skip()  )\r\n");
      os.write("       usersign.delete();\r\n");
      os.write("     usersign.pack();\r\n");
      // Only levels whose key is also in signKeys (the org's keys from execute) are appended; the
      // level named "Директор" gets Sign_numb 1, and every other level gets 2.
      List signKeyLevels = externalOrg.getSignKeyLevelList();
      for (Iterator it = signKeyLevels.iterator(); it.hasNext();) {
        SignKeyLevel signKeyLevel = (SignKeyLevel)it.next();
        SignKey signKey = signKeyLevel.getKey();
        if (signKeys.contains(signKey)) {
          os.write("     usersign(\"key\")=\"" + signKey.getPublicKeyRef() + "\";\r\n");
          os.write("     usersign(\"full_name\")=\"" + nscText(signKey.getName()) + "\";\r\n");
          os.write("     usersign(\"User_name\")=\"" + externalOrg.getSystemName() + "\";\r\n");
          if("Директор".equals(signKeyLevel.getLevel().getName()))
          os.write("     usersign(\"Sign_numb\")=\"1\";\r\n");
          else
          os.write("     usersign(\"Sign_numb\")=\"2\";\r\n");
          os.write("     usersign(\"Hash_oid\")=\"1.2.643.2.2.9\";\r\n");
          os.write("     usersign.append();\r\n");
        }
      }
      os.write("   }\r\n");
      os.write(" else\r\n");
      os.write("   {\r\n");
      os.write("     system().exec(\"move \"+inputdir+\"\\\\\"+sert_name+\" .\\\\upgrade\");\r\n");
      os.write("     system().exec(\"copy \"+inputdir+\"\\\\upgrade.nsc\"+\" .\\\\upgrade\");\r\n");
      os.write("   }\r\n");
      os.write("}\r\n");
    } finally {
      // Closing in finally flushes the writer even when building a statement throws partway
      // through.
      os.close();
    }
  }

  /**
   * Writes ./upgrkeys.sql in Cp1251. Config/sql.txt is copied first as Cp1251 text, then the
   * local orgs, the external org's cipher key and its signature keys, ending with COMMIT.
   */
  private void writeSQLScript(final ExternalOrg externalOrg) throws IOException, SQLException {
    // The template is opened before the output; if creating the writer fails, the input is closed
    // before the exception is rethrown, so its file handle is not left open.
    InputStream io = new FileInputStream("Config/sql.txt");
    PrintWriter os;
    try {
      os = getPrintWriter("./upgrkeys.sql", "Cp1251");
    } catch (IOException e) {
      io.close();
      throw e;
    }
    try {
      StringBuffer titul = new StringBuffer();
      try {
        InputStreamReader rd = new InputStreamReader(io, "Cp1251");
        // Reads the template one character at a time until read returns -1 at end of stream.
        for (int i; (i=rd.read()) != -1; ) titul=titul.append((char) i);
      } finally   {
        io.close();
      }
      os.write(titul.toString());
      // The flag is concatenated as the SQL literal true or false into every LegacySupport filter.
      boolean legacySupport = externalOrg.getExchangeAgreement().getSignFormat().isLegacySupport();
      User user = User.getCurrentUser();
      List localOrgs = LocalOrg.getLocalOrgsByUser(user);
      writeLocalOrgs(localOrgs, os, legacySupport);
      os.write("\r\n");
      writeCryptoKey(os, externalOrg);
      os.write("\r\n");
      List signKeyLevelList = externalOrg.getSignKeyLevelList();
      writeSignKeyLevelList(signKeyLevelList, os, legacySupport, externalOrg);
      // All statements end with a single COMMIT, so they are applied together.
      os.write("COMMIT;\r\n");
    } finally {
      os.close();
    }
  }

  private PrintWriter getPrintWriter(final String fileName, final String charsetName) throws UnsupportedEncodingException, FileNotFoundException {
    // With append set to false, any existing file is truncated; an unknown charset name throws
    // UnsupportedEncodingException.
    return new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName, false), charsetName));
  }

  /**
   * Doubles single quotes for SQL literals, e.g. O'Neil becomes O''Neil; a null string becomes the
   * text null through String.valueOf. Only names pass through it; key references are inserted as
   * they are.
   */
  private static String sqlText(final String s) {
    return String.valueOf(s).replace("'", "''");
  }

  /** Escapes a backslash or a double quote for a string literal of the NSC script. */
  private static String nscText(final String s) {
    // Backslashes are doubled before quotes are escaped, because the reverse order would double
    // the backslash just added; e.g. a"b\c becomes a\"b\\c.
    return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * For each signature level of the external org, emits SQL when the key's algorithm name equals
   * the toString of an entry in signAlgorithms; if a matching entry appears twice in that list,
   * its statements are written twice.
   */
  private void writeSignKeyLevelList(final List signKeyLevelList, final PrintWriter os, final boolean legacySupport, final ExternalOrg externalOrg) {
    for (Iterator is = signKeyLevelList.iterator(); is.hasNext();) {
      SignKeyLevel skl = (SignKeyLevel)is.next();
      for (Iterator it = signAlgorithms.iterator(); it.hasNext();) {
       if (skl.getKey().getSignAlgorithm().getAlgName().equals(it.next().toString())) {
          SignKey sk = skl.getKey();
          os.write("INSERT INTO SignKey ( ID, Name, SignAlg, PublicKeyRef, PrivateKeyRef ) \r\n");
          // The new ID is MAX(ID)+1, computed in the database. NOT EXISTS on PrivateKeyRef turns
          // the insert into a no-op when the key is already present, while the Counters row is
          // incremented either way.
          os.write("  SELECT ( select MAX(ID)+1 from signkey), '");
          os.write(sqlText(sk.getName()) + "', SA.ID,\r\n");
          os.write("  '" + sk.getPublicKeyRef() + "', '" + sk.getPrivateKeyRef() + "'\r\n");
          os.write("  FROM  SignAlg AS SA");
          os.write("  WHERE (SA.AlgName = '" + sk.getSignAlgorithm().getAlgName() + "'  )\r\n");
          os.write("AND SA.LegacySupport=" + legacySupport + "  AND  NOT EXISTS ( SELECT SignKey.ID  FROM SignKey WHERE SignKey.PrivateKeyRef =  '" + sk.getPrivateKeyRef() + "');\r\n");
          os.write("UPDATE Counters SET LastID=LastID+1 WHERE Name='SignKeyID';\r\n");
          // The link is built by joining Org, SignLevel and SignKey on the system name, the level
          // name and the public reference, so it relies on the SignKey row inserted or already
          // present above.
          os.write("\r\nINSERT INTO OrgSignKeys (Org,SignLevel,SignKey) SELECT Org.ID,SignLevel.ID,SignKey.ID FROM Org,SignLevel,SignKey \r\n");
          os.write("WHERE Org.SystemName = '" + sqlText(externalOrg.getSystemName()) + "' AND SignLevel.Name='" + sqlText(skl.getLevel().getName()) + "' AND \r\n");
          os.write("SignKey.PublicKeyRef='" + sk.getPublicKeyRef() + "';\r\n");
          // When for_all_user evaluates to true, every UserInfo row gets a SignRight for the key,
          // but only if no SignRight yet refers to a key with that public reference.
          if(Boolean.valueOf(for_all_user)) {
            os.write("\r\nINSERT INTO SignRight (UserInfo,SignKey) SELECT UserInfo.ID,SignKey.ID FROM UserInfo,SignKey \r\n");
            os.write("WHERE SignKey.PublicKeyRef='" + sk.getPublicKeyRef() + "'\r\n");
            os.write("  AND NOT EXISTS (SELECT SignKey.ID FROM SignKey INNER JOIN (UserInfo \r\n");
            os.write("  INNER JOIN SignRight ON UserInfo.ID = SignRight.UserInfo) ON SignKey.ID = SignRight.SignKey \r\n");
            os.write("  WHERE (SignKey.PublicKeyRef)='" + sk.getPublicKeyRef() + "');\r\n");
          }
        }
      }
    }
  }

  /**
   * Uses the first key of the external org for cryptoAlg, fetched from the list at each use. The
   * first statement points the org's OrgCryptoKeys rows at an existing CryptoKey with that public
   * reference. The second writes that reference into both PublicKeyRef and PrivateKeyRef of the
   * CryptoKey linked to the org under cryptoAlg.
   */
  private void writeCryptoKey(final PrintWriter os, final ExternalOrg externalOrg) throws EDBException {
      os.write("update orgcryptokeys,  cryptokey set orgcryptokeys.cryptokey=cryptokey.ID\r\n");
      os.write("where cryptokey.publickeyref='" + ((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "' ");
      os.write("and  orgcryptokeys.org=(SELECT org.id from org where org.systemname='" + sqlText(externalOrg.getSystemName()) + "') and exists \r\n");
      os.write("(SELECT cryptokey.ID from cryptokey where cryptokey.publickeyref='" + ((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "');\r\n");
      os.write("\r\nUPDATE CryptoKey AS CR SET CR.PublicKeyRef = '");
      os.write(((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "',CR.PrivateKeyRef = '" +
               ((CryptoKey)externalOrg.getCryptoKeyList(cryptoAlg).get(0)).getPublicKeyRef() + "' \r\n");
      os.write("WHERE (SELECT CryptoKey.PublicKeyRef FROM (Org INNER JOIN (CryptoKey INNER JOIN OrgCryptoKeys\r\n ON CryptoKey.ID = OrgCryptoKeys.CryptoKey) ON Org.ID = OrgCryptoKeys.Org)\r\n INNER JOIN CryptoAlg ON CryptoKey.CryptoAlg = CryptoAlg.ID\r\n");
      os.write("  WHERE ( (CryptoAlg.AlgName='");
      os.write(cryptoAlg.getAlgName() + "' and Org.SystemName ='");
      os.write(sqlText(externalOrg.getSystemName()) + "' and CR.ID = CryptoKey.ID)));\r\n");
  }

  /**
   * For each local org of the current user, writes the same two crypto-key statements as
   * writeCryptoKey, using its single key for cryptoAlg, and then its signature keys.
   */
  private void writeLocalOrgs(final List localOrgs, final PrintWriter os, final boolean legacySupport) throws SQLException {
      for (Iterator it = localOrgs.iterator(); it.hasNext();) {
      LocalOrg localOrg = (LocalOrg)it.next();

      os.write("update orgcryptokeys,  cryptokey set orgcryptokeys.cryptokey=cryptokey.ID\r\n");
      os.write("where cryptokey.publickeyref='" + localOrg.getCryptoKey(cryptoAlg).getPublicKeyRef() + "' ");
      os.write("and  orgcryptokeys.org=(SELECT org.id from org where org.systemname='" + sqlText(localOrg.getSystemName()) + "') and exists \r\n");
      os.write("(SELECT cryptokey.ID from cryptokey where cryptokey.publickeyref='" + localOrg.getCryptoKey(cryptoAlg).getPublicKeyRef() + "');\r\n");

      os.write("UPDATE CryptoKey AS CR SET CR.PublicKeyRef = '");
      os.write(localOrg.getCryptoKey(cryptoAlg).getPublicKeyRef() + "',CR.PrivateKeyRef = '" +
              localOrg.getCryptoKey(cryptoAlg).getPublicKeyRef() + "' \r\n");
      os.write("WHERE (SELECT CryptoKey.PublicKeyRef FROM (Org INNER JOIN (CryptoKey INNER JOIN OrgCryptoKeys\r\n ON CryptoKey.ID = OrgCryptoKeys.CryptoKey) ON Org.ID = OrgCryptoKeys.Org)\r\n INNER JOIN CryptoAlg ON CryptoKey.CryptoAlg = CryptoAlg.ID\r\n");
      os.write("  WHERE ( (CryptoAlg.AlgName='");
      os.write(cryptoAlg.getAlgName() + "' and Org.SystemName ='");
      os.write(sqlText(localOrg.getSystemName()) + "' and CR.ID = CryptoKey.ID)));\r\n");
      os.write("\r\n");
     List signsOrg = localOrg.getSignKeyLevelList();
      for (Iterator is = signsOrg.iterator(); is.hasNext();) {
        SignKeyLevel skl = (SignKeyLevel)is.next();
        // Tests membership of the algorithm name string directly, whereas writeSignKeyLevelList
        // compares against each entry's toString.
        if(signAlgorithms.contains(skl.getKey().getSignAlgorithm().getAlgName())) {
          SignKey sk = skl.getKey();
          os.write("INSERT INTO SignKey ( ID, Name, SignAlg, PublicKeyRef, PrivateKeyRef ) \r\n");
          os.write("  SELECT ( select MAX(ID)+1 from signkey), '");
          os.write(sqlText(sk.getName()) + "', SA.ID,\r\n");
          os.write("  '" + sk.getPublicKeyRef() + "', '" + sk.getPrivateKeyRef() + "'\r\n");
          os.write("  FROM  SignAlg AS SA");
          os.write("  WHERE (SA.AlgName = '" + sk.getSignAlgorithm().getAlgName() + "' )\r\n");
          os.write("  AND SA.LegacySupport=" + legacySupport + "\r\n");
          os.write(" AND  NOT EXISTS ( SELECT SignKey.ID  FROM SignKey WHERE SignKey.PrivateKeyRef =  '" + sk.getPrivateKeyRef() + "');\r\n");
          os.write("\r\nUPDATE Counters SET LastID=LastID+1 WHERE Name='SignKeyID';\r\n");
          os.write("\r\nINSERT INTO OrgSignKeys (Org,SignLevel,SignKey) SELECT Org.ID,SignLevel.ID,SignKey.ID FROM Org,SignLevel,SignKey \r\n");
          os.write("WHERE Org.SystemName = '" + sqlText(localOrg.getSystemName()) + "' AND SignLevel.Name='" + sqlText(skl.getLevel().getName()) + "' AND \r\n");
          os.write("SignKey.PublicKeyRef='" + sk.getPublicKeyRef() + "'\r\n");
          // This NOT EXISTS guard keeps a rerun of the script from linking the same org, level and
          // key twice.
          os.write(" AND  NOT EXISTS");
          os.write(" ( SELECT OrgSignKeys.Org FROM OrgSignKeys \r\n");
          os.write(" WHERE OrgSignKeys.Org = Org.ID AND OrgSignKeys.SignLevel = SignLevel.ID AND OrgSignKeys.SignKey = SignKey.ID);\r\n");
        }
      }
    }
  }
}
