/*
 * Shows the signature chain of the current document in a single-selection table and keeps the
 * check-signature and delete-signature actions enabled or disabled to match. A document selection
 * sets currentDoc and reloads the table, and a signs-change event on a document reloads it from
 * the event's source document. setSignListData always fills the table on the event dispatch
 * thread. It then queues configureSignActions, which works out each action's state from
 * currentDoc, the selected row and whether another user holds a lock. Table layout is saved and
 * restored under the caller's key plus a fixed suffix.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.view.docview.DocListMouseListener;
import com.priretec.courier.view.docview.form.SignListTableModel;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.xmlmenu.action.HandledAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Signatures under document list view.
 */
public class SignListView extends JScrollPane implements IStateable, IReactionContent, ListSelectionListener, DocChangeListener, DocSelectionListener, IDocActionAccess {
  /** Constant - unique name for state Properties */
  private static final String SIGN_VIEW_PART = ".SignView";
  /** Table model for signature list */
  private SignListTableModel signListData = new SignListTableModel();
  /** Table for signature list */
  private AdvancedTable signTable = new AdvancedTable(signListData);
  private ActionList signActions;
  private MenuComponentsHolder menuComponentsHolder;

  // ссылка на текущий документ
  private Doc currentDoc;
  private Properties state;

  /**
   * Looked up once through loadClass the first time it is needed and then shared by all instances;
   * objectClass is cached the same way for java.lang.Object.
   */
  static Class iActionAccessClass;
  static Class objectClass;

  public SignListView() {
    signTable.setToolTipText("Подписи под документом");
    menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
    // The menu holder is initialised with this view as its IActionAccess argument before
    // createActions fetches the action list from that same holder.
    menuComponentsHolder.initComponents(
        new Class[]{iActionAccessClass != null ? iActionAccessClass : (iActionAccessClass = loadClass("com.priretec.ui.action.IActionAccess"))},
        new Object[]{this});
    createActions();
    // createActions must already have run, or the listener would receive a null action list.
    final DocListMouseListener docMouseListener = new DocListMouseListener(signTable, signActions, getCheckSignAction());
    signTable.addMouseListener(docMouseListener);

    ListSelectionModel smodel = signTable.getSelectionModel();
    // Only one row can be selected, so configureDeleteSignAction reads a single selected row as
    // the signature to delete.
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    smodel.addListSelectionListener(this);

    setViewportView(signTable);

  }

  public ActionList getActionList(){
    return signActions;
  }

  public void docSelectionChanged(DocSelectionEvent evt) {
    // currentDoc is set before the reload, so the queued configureSignActions reads the new
    // document.
    currentDoc = evt.getDoc();
    setSignListData(evt.getDoc());
  }

  private boolean isDocSealed() {
    // A null document counts as not sealed; either sealed flag is enough.
    return getCurrentDoc() != null &&
      (getCurrentDoc().isSealed() || getCurrentDoc().isStateSealed());
  }

  private boolean isDocReadOnly() {
    // A null document counts as writable; read-only or locked both make it read-only.
    return getCurrentDoc() != null &&
           (getCurrentDoc().isReadOnly() || getCurrentDoc().isLocked());
  }

  /**
   * Создать действия по обработке списка цепочки подписей
   */
  private void createActions() {
    signActions = menuComponentsHolder.getActionList("SignListViewActionList");
    // The list starts disabled; the two actions are later enabled one by one by
    // configureSignActions.
    signActions.setEnabled(false);
  }

  /**
   * Задать содержимое таблицы с информацией о подписях
   * @param doc Документ
   */
  private void setSignListData(final Doc doc) {
    // Off the event thread the same document is wrapped in an InfoUpdater and posted; its run
    // calls back into this method, which then takes this branch.
    if (EventQueue.isDispatchThread()) {
      // A null document leaves the list empty, so the table is cleared.
      ArrayList signs = new ArrayList(1);
      if (doc != null) {
        for (Iterator it = doc.getContent().getSigns().iterator(); it.hasNext(); ) {
          signs.add(it.next());
        }
      }
      signListData.setData(signs);
      configureSignActions();
    } else {
      EventQueue.invokeLater(new InfoUpdater(doc));
    }
  }

  /**
   * Задать состояние активности действий для работы с цепочкой подписей
   */
  private void configureSignActions() {
    Runnable worker = new Runnable() {
        public void run() {
          final Doc doc = getCurrentDoc();
          // A document with DBID 0 is never counted as locked by someone else, and the factory is
          // not asked about it.
          final boolean lockedByOtherUser = doc != null && doc.getDBID() != 0 &&
              DocumentFactory.getInstance().isDocLockedByDifferentUser(doc);
          configureDeleteSignAction(lockedByOtherUser);
          configureCheckSignAction(lockedByOtherUser);
        }
    };
    // invokeLater queues the worker even when already on the event thread, so it runs after the
    // events already pending, such as this table update.
    EventQueue.invokeLater(worker);
  }

  private void configureCheckSignAction(boolean lockedByOtherUser) {
    List dataList = signListData.getData();
	// Check is allowed when at least one signature is listed and no other user holds the lock; the
	// selection plays no part.
	boolean flag = null != dataList && !dataList.isEmpty() && !lockedByOtherUser;
	getCheckSignAction().setEnabled(flag);
   }

   private void configureDeleteSignAction(boolean lockedByOtherUser) {

      HandledAction deleteSignAction = getDeleteSignAction();

      if (deleteSignAction != null) {

         int selectedRow = signTable.getSelectedRow();
         // The row comes from the table's current selection; with no usable row signInfo is null
         // and delete stays disabled.
         ISignInfo signInfo = signListData.getSign(selectedRow);
         boolean delButtonEnable = null != signInfo && !isDocSealed() && !lockedByOtherUser;

         // Example: a selected signature on an unsealed, writable document that no one else has
         // locked enables delete; any one of these failing disables it.
         deleteSignAction.setEnabled(false == isDocReadOnly() && delButtonEnable);

         // The handler is given this view as IActionAccess and the selected SignKey, which is null
         // when nothing is selected, as Object.
         Class[] handlerClasses = new Class[] {
          iActionAccessClass != null ? iActionAccessClass : (iActionAccessClass = loadClass("com.priretec.ui.action.IActionAccess")),
          objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))};

         SignKey signKey = signInfo != null ? signInfo.getSignKey() : null;

         Object[] handlerArgs = new Object[] {this, signKey};

         deleteSignAction.setHandlerArgs(handlerClasses, handlerArgs);

      }

   }

   private HandledAction getCheckSignAction() {
     return (HandledAction)menuComponentsHolder.getAction(this, "CheckSignAction");
   }

   private HandledAction getDeleteSignAction() {
      return (HandledAction) menuComponentsHolder.getAction(this, "SignListDelSignAction");
   }

  /**
   *  Implementation of ListSelectionListener
   */

  public void valueChanged(ListSelectionEvent evt) {
    // Intermediate events during a drag are skipped, so the actions are recomputed once when the
    // selection settles.
    if (!evt.getValueIsAdjusting()) {
      configureSignActions();
    }
  }

  public void docStateChanged(DocChangeEvent evt) {
     // Only signs changes reload; the event source is used as the document, not currentDoc.
     if (evt.isAssignedFrom(DocChangeEvent.SIGNS_CHANGE)) {
       setSignListData((Doc) evt.getSource());
     }
  }

  public void docContentChanged(DocChangeEvent evt) {
     if (evt.isAssignedFrom(DocChangeEvent.SIGNS_CHANGE)) {
       setSignListData((Doc) evt.getSource());
     }
  }

  /**
   * Save current state of all view components to given holder
   */
  public void saveState(Properties prop, String part) {
    // The suffix keeps the table's keys apart from other entries saved under the same part.
    signTable.saveState(prop, part + SIGN_VIEW_PART);
  }

  /**
   * Restore current state of all view components from holder
   */
  public void restoreState(Properties prop, String part) {
     // Kept for getStateHolder, which returns null until the first restoreState.
     state = prop;
     signTable.restoreState(prop, part + SIGN_VIEW_PART);
  }

  public Doc getCurrentDoc () {
    return currentDoc;
  }

  public boolean isContentActual () {
    // Always reports the content as current.
    return true;
  }

  public DocContent getDocContent() {
    DocContent content = null;
    if (currentDoc != null)
      content = currentDoc.getContent();
    return content;
  }

  // Обновляет таблицу подписей в потоке обработки событий
  class InfoUpdater implements Runnable {
    private Doc newDoc;

    InfoUpdater(Doc newDoc) {
      this.newDoc = newDoc;
    }

    public void run() {
      setSignListData(newDoc);
    }
  }

   public Component getParentComponent() {
      return this;
   }

   public Properties getStateHolder() {
      return state;
   }

  /**
   * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original exception as
   * its cause.
   */
  static Class loadClass(String className) {
     try {
         return Class.forName(className);
     } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
     }
  }
}
