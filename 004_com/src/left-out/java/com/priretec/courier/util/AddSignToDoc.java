/*
 * Signs a document, and optionally its eligible linked documents, with a key at the signature
 * level that the current organisation assigns to that key. The five-argument addSignToDoc resolves
 * that level into the shared static SIGN_LEVEL. It may ask the user through Worker, signs each
 * document still lacking that level with the two-argument overload, and passes them all to
 * DocSignCheckTask. Signing takes the first suitable attachment from getAtachedData, signs its
 * bytes in signContent and saves the resulting Sign. The two-argument overload relies on
 * SIGN_LEVEL having been set by an earlier call.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Files;
import ru.priretec.pens.PensUtil;

/*
 * Класс добавления подписи уровня добавления подписи в документ 
 * 
 */
public class AddSignToDoc {

  /**
   * Shared by all calls: set by the five-argument addSignToDoc, read by the two-argument one and
   * getSignLevel. If no level matches the key, it is null.
   */
  private static String SIGN_LEVEL;
  /**
   * Owner for the confirmation dialog; stored statically by the five-argument addSignToDoc so that
   * Worker.run can read it.
   */
  private static Component parentComponent;
  
  /*
   * Проверка и добавление подписи уровня SIGN_LEVEL в документ
   * 
   * @param Doc - документ добавления подписи
   * @param signKey - ключ добавления подписи
   * @param parentComp - родительский компонент
   * @param isSignLinkDocs - флаг добавления подписи к связанным документам
   * @param isDialog - флаг предопроса пользоателя
   */
  public static boolean addSignToDoc(Doc doc,SignKey signKey, Component parentComp, boolean isSignLinkDocs, boolean isDialog) throws Exception{

    // Reset first so a level from a previous call is not reused; the first level whose key equals
    // signKey wins.
    SIGN_LEVEL = null;
    for (SignKeyLevel level : Session.getCoreManager().getSignManager()
        .getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg())) {
      if (level.getKey().equals(signKey)) {
        SIGN_LEVEL = level.getLevel().getName();
        break;
      }
    }
    parentComponent = parentComp;
    // Worker.run is called directly, not on another thread, so the modal dialog blocks here until
    // the user answers; any answer but OK returns false before anything is signed.
    if (isDialog) {
      Worker worker = new Worker();
      worker.run();
      if (!worker.isSigns()) {
        return false;
      }
    }
    // With no key, or no level for this key in the current organisation, nothing is signed or
    // checked.
    if (signKey == null || SIGN_LEVEL == null) return false;
    if (!PensUtil.checkDocSignLevel(doc,SIGN_LEVEL)) {
      addSignToDoc(doc, signKey);
    }
    List<Doc> docList = new ArrayList<Doc>();
    docList.add(doc);
    // A linked document is used only if it is not null, its type has a PFR property that is not a
    // main file, and the type can be received; each one passing goes into docList whether or not
    // it needed a new signature.
    if(isSignLinkDocs){
      for (Link link : doc.getContent().getLinkList()) {
        if (link == null) continue;
        Doc linkDoc = link.getLinkDoc();
        if (linkDoc == null) continue;
        PFRDocumentProperty propLinkDoc = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
        if(propLinkDoc == null || propLinkDoc.isMainFile() || !linkDoc.getType().canBeReceived()) continue;
        if (!PensUtil.checkDocSignLevel(linkDoc,SIGN_LEVEL)) {
          addSignToDoc(linkDoc, signKey);
        }
        docList.add(linkDoc);
      }
    }
    DocSignCheckTask check = new DocSignCheckTask();
    check.checkDocList(new SessionKeyManager(), docList);
    return true;
  }

  static class Worker implements Runnable {

    private boolean isSigns;

    private Object[] optionsSign = {"ОК", "ОТМЕНА" };

    @Override
    public void run() {
      int n = JOptionPane.showOptionDialog(UITools.getComponentOwner(parentComponent),
          "Необходимо подписать документ", "Внимание", JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE, null, optionsSign, optionsSign[0]);
      // OK sits at index 0, which equals YES_OPTION, so choosing it gives true; ОТМЕНА (index 1)
      // or closing the dialog (CLOSED_OPTION, -1) gives false.
      isSigns = n == JOptionPane.YES_OPTION ? true : false;
    }

    public boolean isSigns() {
      return isSigns;
    }
  }

  /*
   * Подписывание документа указанным ключом
   * 
   * @param Doc - документ добавления подписи
   * @param key - ключ добавления подписи
   */
  public static void addSignToDoc(Doc doc, final SignKey key) throws Exception {
    // Documents already carrying a SIGN_LEVEL signature are skipped, so repeated calls do not sign
    // twice.
    if (PensUtil.checkDocSignLevel(doc,SIGN_LEVEL)) return;
    // подписывание документа
    byte[] data = getAtachedData(doc);
    if (data == null)
      throw new Exception("Невозможно подписать документ. В документе нет вложения для подписи");
    final byte[] signData = signContent(key, data);
    final Sign sign = new Sign(signData, key, doc.getOrgOwned().getExchangeAgreement().getSignFormat());
    sign.setDocDBID(doc.getDBID());

    // The document's sign list is replaced by one holding only this new signature, which is then
    // saved through the core manager.
    List<Sign> signList = new ArrayList<Sign>();
    signList.add(sign);
    doc.getContent().getSigns().setSigns(signList);

    Session.getCoreManager().save(sign);
  }

  /**
   * Takes the Signature from the key's algorithm, gets the private key through a SessionKeyManager
   * whose PasswordRecovery is parented to the active window, and signs the whole content in one
   * update.
   */
  public static byte[] signContent(SignKey key, byte[] content) throws Exception {
    SignAlgorithm signAlg = (SignAlgorithm) key.getAlgorithm();
    Signature sign = signAlg.getSignature();
    
    Component parent = UITools.getActiveWindow();
    PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
    SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
    PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(key);
    sign.initSign(privateKey);

    sign.update(content);
    return sign.sign();
  }

  /**
   * Returns the bytes of the first attachment whose file name is not packageDescription.xml,
   * compared without case; null when the list is empty or holds only such files.
   */
  public static byte[] getAtachedData(Doc doc) throws Exception {
    for (DocAttach docAttache : doc.getContent().getAttachList()) {
      byte[] data = null;
      String fileName = (String) docAttache.getData().getTextParam(AttachParams.FileName);
      if (fileName.toLowerCase().equalsIgnoreCase("packageDescription.xml")) {
        continue;
      }

      data = Files.read(CommonUtils.getAttachDataFile(docAttache));
      return data;
    }
    return null;
  }

  /*
   * Получение уровнь добавления подписи на которые требуется подписывать документ
   */
  public static String getSignLevel(){
    // The configured Sign.DefaultSignLevel wins; SIGN_LEVEL, the level last resolved by
    // addSignToDoc and possibly null, is only the default.
    ConfigProp cf = ConfigProp.getDefaultConfig();
    return cf.getProperty("Sign.DefaultSignLevel", SIGN_LEVEL);
  }
}
