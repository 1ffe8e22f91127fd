/*
 * Shows the links of the selected document as a single-selection table in a scroll pane, and
 * exposes the linked document of the selected row to actions. A document selection event stores
 * the owner document and fills the table model. Link-change events reload the links from storage
 * and refill the model. Every finished selection change re-evaluates which popup, sign, move and
 * refresh actions are enabled. Actions come from the shared menu components holder, which must be
 * initialised with this view before any lookup, and table updates and enabling are posted to the
 * AWT event queue.
 */
package com.priretec.courier.view.docview.link;

import com.priretec.courier.action.IActionConstants;
import com.priretec.courier.action.handlers.IPrintActionOwner;
import com.priretec.courier.app.ActionListFiller;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkException;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.view.docview.DocListMouseListener;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LinkListView extends JScrollPane implements ILinkActionAccess,
    IStateable, ListSelectionListener, IReactionContent, IPrintActionOwner,
    DocSelectionListener, DocChangeListener, IActionConstants {

  public static String LINK_LIST_VIEW_ID = "LinkListView";

  protected static final String LINKS_MENU_ACTION_LIST =
      "LinkListViewPopUpMenuActionList";

  protected static final String LINKS_TOOL_BAR_ACTION_LIST =
      "LinkListViewToolBarActionList";

  /**
   * Model holding the Link objects shown; rows are indexed in model order, which the table may
   * show in a different order.
   */
  protected LinkInfoTableModel linkListData;

  protected LinkInfoTable linkView;

  private ActionListFiller filler = new ActionListFiller();

  protected ActionList linkActions;

  private MenuComponentsHolder menuComponentsHolder =
      MenuCreator.getInstance().getMenuComponentsHolder();

  /**
   * Set once the sign key menus have been built, so key lookup succeeds at most once per view; it
   * stays false after a failed attempt, so a later call retries.
   */
  private boolean keysInitialized;

  /**
   * Properties passed to the last restoreState; null until then, and returned by getStateHolder.
   */
  private Properties state;

  /**
   * Owner document whose links are listed, not the linked document of the selected row, which
   * getCurrentDoc returns.
   */
  protected Doc currentDoc;

  private static final String LINK_VIEW_PART = ".LinkView";

  public LinkListView() {
    // Registers this view as the IActionAccess for menu actions; it has to run before
    // createActions and any getAction call, which resolve actions against it.
    menuComponentsHolder.initComponents(
        new Class[] {IActionAccess.class},
        new Object[] {this});
    linkListData = new LinkInfoTableModel();
    linkView = new LinkInfoTable(linkListData);

    ListSelectionModel smodel = linkView.getSelectionModel();
    // Single selection lets getLinkDoc, isMultiSelectedDocs and getSelectedDocs work with at most
    // one linked document.
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    smodel.addListSelectionListener(this);

    setViewportView(linkView);
    createActions();

    linkView.addMouseListener(new DocListMouseListener(linkView,
        getActionList(getPopUpMenuActionListName()),
        getAction("ViewLinkAction")));

    // With no row selected and no owner document yet, this leaves the popup actions and refresh
    // disabled.
    enableActions();
  }

  public ActionList getActionList() {
    return linkActions;
  }

  public Action getPrintAction() {
    return getAction("PrintAction");
  }

  /**
   * Loads the links of doc from storage and shows them; a null doc does nothing. It runs on the
   * event thread, and setLinkContent posts the table update once more, so the rows change after
   * two queue hops. On SQLException an alert is shown, and whatever the content then holds is
   * still displayed.
   */
  private void refreshLinks(final Doc doc) {
	if (  doc != null) {
	      Runnable worker = new Runnable() {
	        public void run() {
	          LinkContent linkContent = doc.getContent().getLinks();
	          try {
	            linkContent.load();
	          } catch (SQLException e) {
	            Msg.message(Msg.ALERT, "Ошибка обновления списка связей!");
	            Msg.logStackTrace(e);
	          }
	          setLinkContent(linkContent);
	        }
	      };
	      EventQueue.invokeLater(worker);
	}
  }

  public void refreshLinks() throws SQLException {
     refreshLinks(getDoc());
  }

  protected Doc getDoc() {
     return currentDoc;
  }




  protected String getToolBarActionListName() {
    return LINKS_TOOL_BAR_ACTION_LIST;
  }

  protected String getPopUpMenuActionListName() {
    return LINKS_MENU_ACTION_LIST;
  }

  /**
   * The toolbar list becomes the view's action list; the copy multi action runs from
   * CopyActionList without remembering the last chosen entry, and export targets are filled into
   * ExportAction.
   */
  protected void createActions() {
    linkActions = getActionList(getToolBarActionListName());

    MultiAction copy = (MultiAction)getAction("MultiCopyAction");
    copy.setActionList(getActionList("CopyActionList"));
    copy.setRememberCurrentAction(false);
    filler.setupExportSystems(this, (HandledMultiAction) getAction("ExportAction"));

  }


  /**
   * Builds the add and delete sign submenus from the keys the current user can access, only for an
   * unsealed document and only once. The delete menu gets a cloned list, extended with delete-all,
   * so the list it returned is not changed.
   */
  private void setupSignActions(boolean docSealed) {
    if (!docSealed && !keysInitialized){
        try {
            List keys = SignKey.getCurrentAccessibleSignKeys();
            HandledMultiAction addSignAction = (HandledMultiAction) getAction("AddSignAction");
            addSignAction.setObjectList(keys);
            HandledMultiAction delSignAction = (HandledMultiAction) getAction("DelSignAction");
            delSignAction.setObjectList(keys);
            ActionList actList = (ActionList) delSignAction.getActionList().clone();
            // если нет ключей, то вместо разделителя ничего не нужно
            if (actList.size() > 0){
                actList.addAction(null);
            }
            actList.addAction(getAction("DelAllSignAction"));
            delSignAction.setActionList(actList);
            keysInitialized = true;
        }  catch (Exception ex) {
          Msg.logStackTrace(ex);
        }
    }

  }


  /**
   * Re-derives action states for the selected link on the event thread. The popup list is disabled
   * first and re-enabled only when the selected row resolves to a document whose type is in the
   * type list. A LinkException from getLinkDoc is swallowed and leaves the popup disabled.
   */
  protected void enableActions() {
    Runnable worker = new Runnable() {
      public void run() {
        getActionList(getPopUpMenuActionListName()).setEnabled(false);
        filler.setupRuleActions(LinkListView.this, (HandledMultiAction)getAction("RuleAction"));

        try {
          Doc doc = getLinkDoc();

          if(doc == null  ||  !DocType.getTypeList().contains(doc.getType())) {
          } else {
            getActionList(getPopUpMenuActionListName()).setEnabled(true);
            // Either seal flag blocks signing, but only the state seal blocks moving: a doc with
            // isSealed true and isStateSealed false can be moved but not signed.
            boolean sealed = doc.isSealed() || doc.isStateSealed();
            enableAction("AddSignAction", !sealed);
            enableAction("DelSignAction", !sealed);
            if (!doc.isStateSealed()){
                HandledMultiAction moveAction = (HandledMultiAction) getAction("MoveAction");
                // Move targets are rebuilt from the linked document's folder on each pass.
                filler.moveActionSetup(LinkListView.this, doc.getFolder(), moveAction);
            }
            enableAction("MoveAction", !doc.isStateSealed());
            setupSignActions(sealed);
          }
        } catch(Exception ignore) {
        }

        // Refresh depends on the owner document, not on the selection, so it stays enabled with no
        // row selected.
        enableAction("RefreshLinksAction", getDoc() != null);

      }
    };
    EventQueue.invokeLater(worker);
  }

  /**
   * Uses findAction and skips a missing action instead of failing.
   */
  private void enableAction(String name, boolean enable){
      Action action = menuComponentsHolder.findAction(name);
      if (action != null)
          action.setEnabled(enable);
  }


  protected Action getAction(String name) {
    return menuComponentsHolder.getAction(this, name);
  }

  protected ActionList getActionList(String name) {
    return menuComponentsHolder.getActionList(name);
  }

  /**
   * The table's state goes under the caller's part plus .LinkView, e.g. part "Main" becomes
   * "Main.LinkView"; restoreState must be given the same part.
   */
  public void saveState(Properties prop, String part) {
    linkView.saveState(prop, part + LINK_VIEW_PART);
  }

  public void restoreState(Properties prop, String part) {
    state = prop;
    linkView.restoreState(prop, part + LINK_VIEW_PART);
  }

  /**
   * Skips intermediate events while the selection is still changing, so enabling runs once per
   * finished change.
   */
  public void valueChanged(ListSelectionEvent evt) {
    if (!evt.getValueIsAdjusting()) {
      enableActions();
    }
  }

  /**
   * Replaces the table rows on the event thread; null content shows an empty table. Enabling runs
   * again because the selected row may now hold a different link.
   */
  protected void setLinkContent(final LinkContent linkContent) {
     Runnable worker = new Runnable() {
      public void run() {
       List links = linkContent == null ?
        new ArrayList(1) : getLinkList(linkContent);
        linkListData.setData(links);
        enableActions();
      }
    };
    EventQueue.invokeLater(worker);
  }

  /**
   * Copies the content's links into a new list in iteration order, so the model holds its own
   * list.
   */
  private List getLinkList(LinkContent linkContent) {
    List result = new ArrayList();
    Iterator iter = linkContent.iterator();
    while (iter.hasNext()) {
      result.add(iter.next());
    }
    return result;
  }

  /**
   * A missing owner document counts as not read-only.
   */
  protected boolean isDocReadOnly() {
    return  currentDoc == null ? false :
             (currentDoc.isReadOnly() || currentDoc.isLocked());
  }

  /**
   * Shows the links the new document's content already holds, without loading them; loading
   * happens only through refreshLinks. A null document clears the table.
   */
  public void docSelectionChanged(DocSelectionEvent evt) {
    currentDoc = evt.getDoc();;
    setLinkContent(currentDoc != null ?
       currentDoc.getContent().getLinks() : null);
  }

  /* (non-Javadoc)
   * @see com.priretec.courier.doc.event.DocChangeListener#docStateChanged(com.priretec.courier.doc.event.DocChangeEvent)
   */
  public void docStateChanged(DocChangeEvent evt) {
    // Only link changes matter; the document that fired the event is reloaded and displayed, and
    // enabling runs now and again when the new rows arrive.
    if (evt.isAssignedFrom(DocChangeEvent.LINKS_CHANGE)) {
      refreshLinks((Doc) evt.getSource());
      enableActions();
    }
  }

  public void docContentChanged(DocChangeEvent evt) {
    if (evt.isAssignedFrom(DocChangeEvent.LINKS_CHANGE)) {
      refreshLinks((Doc) evt.getSource());
      enableActions();
    }
  }

  /**
   * Maps the selected view row to its model row and returns that link's document; no selection
   * gives null. Problems raise LinkException, checked in this order: deleted link, removed
   * document, missing document info, no access.
   */
  public Doc getLinkDoc() throws Exception {
    int index = linkView.getSelectedRow();
    Doc linkDoc = null;
    if (index != -1) {
      Link link = (Link)linkListData.getData().get(linkView.convertRowIndexToModel(index));
      // A null entry in the model is treated like no selection.
      if (link != null) {
        if (link.isDelete()) {
          throw new LinkException("Связь была удалена.");
        }
        if (link.getRemove() != null){
          throw new LinkException("Связанный документ был удален.");
        }

        if (!link.isPresentLinkDoc()) {
          throw new LinkException("Нет информации о связанном документе.");
        }
        linkDoc = link.getLinkDoc();
        if (linkDoc == null) {
          throw new LinkException("Нет доступа к связанному документу.");
        }
      }
    }

    return linkDoc;
  }

  /**
   * Lenient form of getLinkDoc for action handlers: any failure yields null, so no selection and a
   * broken link look the same.
   */
  public Doc getCurrentDoc() {
    Doc linkDoc = null;
    try {
       linkDoc = getLinkDoc();
    } catch (Exception ignore) {
    }
    return linkDoc;
  }

  public boolean isContentActual() {
    return true;
  }

  /**
   * Content of the linked document, not of the owner; null when no usable link is selected.
   */
  public DocContent getDocContent() {
    Doc doc = getCurrentDoc();
    DocContent content = null;
    if ( doc != null) {
      content = doc.getContent();
    }
    return content;

  }

  public Component getParentComponent() {
    return this;
  }

  public Properties getStateHolder() {
    return state;
  }

  public Folder getCurrentFolder() {
      Doc doc = getCurrentDoc();
      return doc != null ? doc.getFolder() : null;
  }

  /**
   * Always false because the table allows only single selection.
   */
  public boolean isMultiSelectedDocs() {
      return false;
  }

  /**
   * The list holds zero or one document, the selected link's target.
   */
  public List getSelectedDocs() {
      List list = new ArrayList();
      Doc doc = getCurrentDoc();
      if (doc != null){
          list.add(doc);
          if (Msg.isDebugLevel()){
              Msg.message(Msg.DEBUG,"LinkListView.getSelectedDocs: doc= " + doc);
          }

      }

      return list;
  }

  public void beginPackedAction() {
  }

  public void endPackedAction() {
  }
}
