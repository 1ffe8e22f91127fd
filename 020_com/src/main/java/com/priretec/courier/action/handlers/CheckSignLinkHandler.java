/*
 * Checks the electronic signatures of the selected documents together with the documents linked to
 * them, then shows either the collected errors or a success message. execute gathers the current
 * documents and extends them with linked ones through addLinkDocs. It passes the combined list to
 * a DocSignCheckTask whose events feed a ProcessResultCollector, then checks that each document
 * carries all its signatures. Link-lookup errors are kept in their own list and merged into the
 * collector only at the end. The SessionKeyManager field is shared by every run of the same
 * handler instance.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CheckSignLinkHandler extends Handler {

  private static final String ERROR_TITLE = "Ошибки проверки подписи";
  final SessionKeyManager keyManager = new SessionKeyManager();

  public CheckSignLinkHandler() {
  }
  public CheckSignLinkHandler(IActionAccess _acc) {
    super(_acc);
  }

  public void execute() {
    ProcessResultCollector resultCollector = new ProcessResultCollector(ERROR_TITLE);
    DocSignCheckTask signCheckTask = new DocSignCheckTask(acc);
    signCheckTask.addProcessListener(resultCollector);

    List docList = getCurrentDocs();

    // Добавляем связанный документ с основным
    List linkErrors = new ArrayList();
    List docLinkList = addLinkDocs(docList, linkErrors);
    signCheckTask.checkDocList(keyManager, docLinkList);
    // The signature-count pass runs only when the task reported no errors, so a failed signature
    // check is not followed by extra "not enough signatures" entries.
    if (!resultCollector.hasErrors()) {
      for (Iterator iterator = docLinkList.iterator(); iterator.hasNext(); ) {
        Doc doc = (Doc) iterator.next();
        if (!doc.isAllSigned()) {
          resultCollector.registerTaskError(new DocProcessResult(doc,
              "Недостаточно подписей под документом"));
        }
      }
    }
    // Link errors are merged after the hasErrors test above. A failed link lookup therefore does
    // not suppress the signature-count pass, but it still turns the outcome into an error report.
    resultCollector.getFailedResults().addAll(linkErrors);
    if (resultCollector.hasErrors()) {
      resultCollector.showResults(acc);
    }
    else {
      JOptionPane.showMessageDialog(acc.getParentComponent(),
                                    "Проверка подписей прошла успешно",
                                    "Информация",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**Добавляем к списку всех документов все присоединенные файлы*/
  private List addLinkDocs(List docList, List linkErrors) {
    // The copy keeps the selected documents first and appends linked ones in selection order. For
    // example, selected A and B, where A is a main file with links L1 and L2, give A, B, L1, L2. A
    // linked document that is also selected appears twice.
    List docLinkList = new ArrayList(docList);
    for (Iterator iterator = docList.iterator(); iterator.hasNext(); ) {
      final Doc doc = (Doc) iterator.next();
      if (doc == null)
        continue;
      try {
        // Only documents whose type property is marked as a main file contribute links. An
        // SQLException is logged and reported as that document's error, and the document stays in
        // the list.
        PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.
            getInstanceByJEDocType(doc.getType().getSystemName());
        if (pfrDocumentProperty.isMainFile()) {
          List linkDocList = getLinkDocs(doc, doc.getOrg());
          docLinkList.addAll(linkDocList);
        }
      } catch (SQLException e) {
        Msg.logMessage("\n" + e.getMessage() +
                       new Date(System.currentTimeMillis()));
        linkErrors.add(new DocProcessResult(doc,
            "Ошибка получения связанных документов: " + e.getMessage()));
      }
    }
    return docLinkList;
  }

  /**
   * Возвращает список документов, присоединенных к 'doc' и относящихся к
   * организации orgMainDoc.
   * @param doc Основной документ, к которому должны быть присоединены файлы
   * @param orgMainDoc Организация основного документа
   */
  protected List getLinkDocs(final Doc doc, final Org orgMainDoc) throws
      SQLException {
    // добавляем присоединенные документы к списку мультидокового действия
    List result = new ArrayList();
    // A SQLException from getLinkList leaves this method and is handled by addLinkDocs. An
    // exception from a single link is only logged, and that link is skipped.
    Vector linkDocs = Link.getLinkList(doc);
    for (Iterator iterator = linkDocs.iterator(); iterator.hasNext(); ) {
      final Link link = (Link) iterator.next();
      if (link == null)
        continue;
      try {
        final Doc linkDoc = link.getLinkDoc();
        // Only linked documents that belong to the main document's organization are returned.
        if (linkDoc != null && linkDoc.getOrg().equals(orgMainDoc)) {
          result.add(linkDoc);
        }
      }
      catch (Exception e) {
        Msg.logMessage("\n" + e.getMessage() +
                       new Date(System.currentTimeMillis()));
      }
    }
    return result;
  }

  private List getCurrentDocs() {
    List docList;
    if (acc instanceof IMultiDocActionAccess) {
      IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
      macc.beginPackedAction();
      docList = macc.
          getSelectedDocs();
    }
    else {
      // In the single-document case the list holds exactly one entry, which addLinkDocs skips if
      // it is null.
      docList = new ArrayList();
      docList.add( ( (IDocActionAccess) acc).getCurrentDoc());
    }
    return docList;
  }
}
