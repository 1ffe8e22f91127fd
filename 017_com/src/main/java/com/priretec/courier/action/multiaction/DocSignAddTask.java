/*
 * Signs a batch of documents with one SignKey as a CourierCoreTask, reporting progress and
 * per-document errors. run gathers documents from setDocList and from the action access, then
 * addSignToDocList locks them, walks them through addSignToDocs and unlocks them. For each
 * document processDoc signs only if checkDoc agrees: sealed documents fail, the document type must
 * need this key (cached per type, user and key), the document must not already carry a matching
 * sign, and a not yet signed document must pass its CheckGroup. Each sign added and each
 * registered error is written to the events history, and a new sign publishes a
 * DocSignsChangedMessage when SML is in use.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.DocSigner;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.UtilDocIterator;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocSignsChangedMessage;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.awt.Window;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class DocSignAddTask extends CourierCoreTask {
  private static final String DESCRIPTION = "Подпись документов"; //$NON-NLS-1$
  private static final char SINGLE_QUOTE_CHAR = '\'';

  // Cache of sign necessity keyed by doc type, user and public key
  private static final Map needSignCache = new HashMap();
  
  private IActionAccess acc;
  protected SignKey signKey;
  private IPasswordRecovery passwordRecovery;
  /**
   * Set by addSignToDocs; when true, checks report through registerError instead of showing
   * dialogs.
   */
  private boolean multiProcess;
  private List docList;

  public DocSignAddTask() {
    super(DESCRIPTION);
  }

  public DocSignAddTask(IActionAccess acc, SignKey signKey, IPasswordRecovery passwordRecovery) {
    this(signKey, passwordRecovery);
    
    // The assert runs only when assertions are enabled; the field is set either way.
    assert acc != null;
    this.acc = acc;
  }
  
  public DocSignAddTask(SignKey signKey, IPasswordRecovery passwordRecovery) {
    super(DESCRIPTION);

    this.signKey = signKey;
    this.passwordRecovery = passwordRecovery;
  }
  
  public void run() {
    // Copies the preset list so that adding the selected or current document does not change the
    // list given to setDocList.
    Collection docList = this.docList == null ? new ArrayList() : new ArrayList(this.docList);
    if (acc instanceof IMultiDocActionAccess) {
      IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
      // Paired with endPackedAction in the finally block below, so a packed action is closed even
      // if signing throws.
      macc.beginPackedAction();
      
      List selectedDocs = macc.getSelectedDocs();
      if (selectedDocs != null) {
        docList.addAll(selectedDocs);
      }
    } else if (acc instanceof IDocActionAccess) {
      Doc currentDoc = ((IDocActionAccess)acc).getCurrentDoc();
      if (currentDoc != null) {
         docList.add(currentDoc);
      }
    }

    try {
      addSignToDocList(docList);
    } finally {
      if (acc != null && acc instanceof IMultiDocActionAccess) {
        ((IMultiDocActionAccess)acc).endPackedAction();
      }
    }
  }

  public void addSignToDocs(DocIterator docIterator) {
    // Progress runs from 0 to the iterator size and advances by one per document, whether it
    // failed or not.
    indicator.setSize(docIterator.size());
    int count = 0;
    // Example: two documents give true, so "no need to sign" and "already signed" cases become
    // task errors rather than prompts.
    multiProcess = docIterator.size() > 1;

    try {
      // One signer serves the whole batch and is disposed in the finally block, also on
      // cancellation or error.
      DocSigner signer = new DocSigner(signKey, passwordRecovery);
      
      try {
        // Cancellation is checked before each document; documents after that point are neither
        // signed nor reported.
        while (docIterator.hasNext() && !indicator.isCancelled()) {
          Doc doc = docIterator.next();
          try {
            processDoc(doc, signer);
          } catch (Exception ex) {
            registerError(new DocProcessResult(doc, ex));
          }
          count++;
          indicator.setProgress(count);
        } 
      } finally {
        signer.dispose();
      }
    } catch (Exception e) {
      String msg = new StringBuffer("Ошибка подписывания документов: ").append(e.getMessage()).toString(); //$NON-NLS-1$
      Msg.message(Msg.ALERT, msg);
      Msg.logStackTrace(e);
      fireTaskError(msg, e);
    }
  }

  public void addSignToDocList(Collection docList) {
    // Locking errors are fired as task errors, but the whole collection is still passed to the
    // signing loop.
    fireTaskErrors(DocumentFactory.getInstance().lockingDocumentList(docList));
    try {
      UtilDocIterator docIterator = new UtilDocIterator(docList.iterator(), docList.size());
      addSignToDocs(docIterator);
    } finally {
      // Runs in finally so documents are unlocked even when signing throws.
      DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);
    }
  }
  
  /** Documents signed by run() besides those of the action access. */
  public void setDocList(List docList) {
    this.docList = docList;
  }

  public void setSignKey(SignKey signKey) {
    this.signKey = signKey;
  }

  public void setPasswordRecovery(IPasswordRecovery passwordRecovery) {
    this.passwordRecovery = passwordRecovery;    
  }
  
  protected void registerError(DocProcessResult result) {
    // Besides firing the error, writes a history record marked "Нет" with the key name; a failed
    // history write becomes a second task error.
    fireTaskError(result);
    
    try {
      EventsHistory.addDocHistoryRecord(result.getDoc(), EventType.ADDDOCSIGN, signKey.getName(), "Нет"); //$NON-NLS-1$
    } catch (SQLException sqlEx) {
      fireTaskError(new DocProcessResult(result.getDoc(), sqlEx, "Ошибка при сохранении информации о документе в базе истории")); //$NON-NLS-1$
    }
  }

  protected void processDoc(final Doc doc, DocSigner signer) throws Exception {
    // When checkDoc returns false without throwing, the document is skipped silently and gets no
    // history record here.
    if (checkDoc(doc)) {
      signer.addSignToDoc(doc);
      
      EventsHistory.addDocHistoryRecord(doc, EventType.ADDDOCSIGN, signKey.getName(), "Да"); //$NON-NLS-1$
      if (SMLManager.getInstance().isWorkWithSML()) {
        DocSignsChangedMessage message = new DocSignsChangedMessage(doc);
        SMLManager.getInstance().publishMessage(message);
      }
    }
  }

  protected boolean checkDoc(Doc doc) throws Exception {
    if (doc.isSealed() || doc.isStateSealed()) {
      // Thrown to addSignToDocs, which registers it as this document's error.
      throw new Exception("Данный документ нельзя модифицировать!"); //$NON-NLS-1$
    }
    
    // Short-circuit: when the type does not need this key, isAllSignsExits is never called, so no
    // "already signed" warning appears.
    boolean result = isDocNeedSign(doc) && !isAllSignsExits(doc);
    // Content checks run only for documents that are not yet signed.
    if (result && !doc.isSigned()) {

      try {
        // A FileNotFoundException from this lookup or check is ignored, leaving result true, so
        // the document is still signed.
        CheckGroup cgroup = CheckGroup.getCheckGroup(doc.getType());
        DocProcessResult processResult = cgroup.checkDoc(doc.getContent());
        if (processResult.hasError()) {
          registerError(processResult);
          result = false;
        }
      } catch (FileNotFoundException ex) {
      }

      // A document that passed the checks is marked as checked before it is signed.
      if (result && !doc.isChecked()) {
        doc.setChecked(true);
      }
    }

    return result;
  }

  private boolean isDocNeedSign(Doc doc) throws SQLException {
    DocType docType = doc.getType();
    
    StringBuffer key = new StringBuffer(docType.getSystemName());
    final User currentUser = User.getCurrentUser();
    
    key.append('\0').append(currentUser.getName());
    // The key uses the key's public key reference, so two SignKey objects with the same reference
    // share one cache entry.
    key.append('\0').append(signKey.getPublicKeyRef());
    // Key example: system name "T", user "u" and key ref "k" give "T", "u" and "k" joined by NUL
    // characters. Nothing in this class removes cache entries.
    Object isNeedSign = needSignCache.get(key.toString());
    
    boolean result;
    if (isNeedSign != null) {
      result = ((Boolean)isNeedSign).booleanValue();
    } else {
      result = docType.isNeedSignByUserAndKey(User.getCurrentUser(), signKey);
      needSignCache.put(key.toString(), Boolean.valueOf(result));
    }
    
    // Only a single document under an IDocActionAccess gets this prompt; the user's answer is not
    // cached, so the prompt repeats on each later attempt.
    if (!result && !multiProcess && acc instanceof IDocActionAccess) {
      String message = new StringBuffer("Для документа '") //$NON-NLS-1$
        .append(doc.getType()).append("' нет необходимости в подписании данным ключом. \n" + "Подписать?").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      int iResult = JOptionPane.showConfirmDialog(
          getActiveWindow(),
          message, "Предупреждение", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
      result = iResult == JOptionPane.OK_OPTION;
    }
    
    return result;
  }

  private Window getActiveWindow() {
    Window result = UITools.getActiveWindow();
    if (result == null) {
      // Falls back to the window that owns the action access's parent component when no window is
      // active.
      result = UITools.getComponentOwner(acc.getParentComponent());
    }
    
    return result;
  }

  private boolean isAllSignsExits(Doc doc) throws SQLException {
    // Starts true, so a document without a sign block passes this stage. Otherwise it passes when
    // any SignInfo was made with signKey; the search stops at the first such one.
    boolean result = true;
    
    SignBlock sb = SignBlock.getSignBlock(doc);
    if (sb != null) {
      List signs = sb.getSignInfo(doc);
      for (Iterator iterator = signs.iterator(); iterator.hasNext();) {
        SignInfo si = (SignInfo) iterator.next();
        result = signKey.equals(si.getSignKey());
        if (result) {
          break;
        }
      }
    }

    // Example: a matching SignInfo, a Sign made with signKey and destinations that fit every
    // sign's format give true, so checkDoc returns false and the document is not signed again.
    List signs = Sign.getSignList(doc);
    result &= docSignedByKey(signs) && isDestinationsMatchAllSignFormats(doc, signs);
    
    // The warning is only issued for an IDocActionAccess; in batch mode it goes to the error list,
    // for a single document to a dialog.
    if (result && acc instanceof IDocActionAccess) {
      String message = new StringBuffer("Документ уже подписан ключом '") //$NON-NLS-1$
          .append(signKey).append(SINGLE_QUOTE_CHAR).append("!").toString(); //$NON-NLS-1$
      if (multiProcess) {
        registerError(new DocProcessResult(doc, message));
      } else {
        JOptionPane.showMessageDialog(getActiveWindow(),
            message, "Предупреждение", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
      }
    }
    
    return result;
  }
  
  /**
   * True as soon as any Sign was made with signKey; an empty list gives false.
   */
  private boolean docSignedByKey(List signs) {
    boolean result = false;
    for (Iterator iterator = signs.iterator(); iterator.hasNext() && !result;) {
      Sign sign = (Sign) iterator.next();
      result = signKey.equals(sign.getSignKey());
    }
    
    return result;
  }

  /**
   * ANDs the check over every sign, so one sign whose format fits no destination makes the whole
   * result false; with no signs it is true.
   */
  private boolean isDestinationsMatchAllSignFormats(Doc doc, List signs) throws SQLException {
    boolean result = true;
    
    List destinations = doc.getDestinations();
    
    Sign sign;
    for (Iterator iterator = signs.iterator(); iterator.hasNext();) {
      sign = (Sign) iterator.next();
      
      result &= isDestinationsMatchSignFormat(sign.getSignFormat(), destinations);
    }
    
    return result;
  }
  
  private boolean isDestinationsMatchSignFormat(SignFormat signFormat, List destinations) {
    // Example: destinations whose exchange agreements use formats X and Y with signFormat Y give
    // true; no destinations at all also gives true.
    boolean result = (destinations.size() == 0);
    
    Iterator iter = destinations.iterator();
    while (iter.hasNext()) {
      DocDestination docDestination = (DocDestination) iter.next();
      ExchangeAgreement exchangeAgreement = docDestination.getTargetOrg().getExchangeAgreement();
      result |= signFormat.equals(exchangeAgreement.getSignFormat());
    }
    
    return result;
  }
  
}
