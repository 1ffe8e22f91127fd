/*
 * Shows the current document's attachments in an AttachInfoTable inside a scroll pane. Document
 * selection events and attachment-change events reload the table on the AWT event thread and then
 * update which actions are enabled. The save-as and open actions are built on the first
 * getActionList call. The popup menu, double-click, enableActions and saveState/restoreState use
 * those action fields, so getActionList needs to run first. State is stored under
 * "<part>.AttachView".
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Content of document atteches to view at scroll panel
 * like grid.
 *
 *
 */
public class AttachListView extends JScrollPane
        implements IStateable, IReactionContent, ListSelectionListener,
                   DocSelectionListener,
                   DocChangeListener,
                   IDocActionAccess {

  protected Properties state;
  protected final AttachInfoTable attachView = new AttachInfoTable(new AttachEditContent());
  protected Action viewAttachAction;
  protected SaveAsAttachAction saveAsAttachAction;
  protected ActionList attachActions;
  private JPopupMenu menu;
  protected Doc currentDoc;

  public AttachListView(){
    super();

    attachView.setToolTipText("Вложения документа");
    attachView.addMouseListener(new AttachMouseListener());

    ListSelectionModel smodel = attachView.getSelectionModel();
    // Single selection keeps enableActions and the actions working on one row at a time.
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    smodel.addListSelectionListener(this);

    setViewportView(attachView);
  }

  /**
   * Initiates the actions.
   * Should be called after AttachInfoTable is set
   */
  protected void initActions(){
    viewAttachAction = new AttachOpenAction(this, attachView);
    saveAsAttachAction = new SaveAsAttachAction(this, attachView);
  }
  
  public void docSelectionChanged(DocSelectionEvent evt){
    currentDoc =  evt.getDoc(); 
    // With no document selected, the table gets null content and therefore shows the shared empty
    // data.
    setAttachViewContent( (currentDoc != null) ? currentDoc.getContent() : null); 
  }

  public void docStateChanged(DocChangeEvent evt){
    // Only events for which isAssignedFrom(ATTACHES_CHANGE) holds reload the table. The event source is cast to
    // Doc.
    if(evt.isAssignedFrom(DocChangeEvent.ATTACHES_CHANGE)){
      setAttachViewContent((evt.getSource() != null) ? ((Doc)evt.getSource()).getContent() : null);
    }
  }

  public void docContentChanged(DocChangeEvent evt){
    // Uses the same filter and reload as docStateChanged.
    if(evt.isAssignedFrom(DocChangeEvent.ATTACHES_CHANGE)){
      setAttachViewContent((evt.getSource() != null) ? ((Doc)evt.getSource()).getContent() : null);
    }
  }

  public ActionList getActionList(){
    // Builds the actions and the list once; later calls return the same ActionList.
    if(attachActions == null){
      initActions();
      attachActions = new ActionList();

      attachActions.addAction(saveAsAttachAction);
      attachActions.addAction(viewAttachAction);
    }
    return attachActions;
  }

  /**
   * invokeLater runs the table update and the action enabling on the event dispatch thread,
   * whatever thread sends the event. docContent is final so the Runnable can capture it.
   */
  protected void setAttachViewContent(final DocContent docContent ){
    Runnable worker = new Runnable(){
      public void run(){
      attachView.setContent( (docContent != null) ? docContent.getAttaches() : null );
        AttachListView.this.enableActions();
      }
    };
    
    EventQueue.invokeLater(worker);
  }

  /**
   * Does nothing while no document is current. Save-as needs only a selected row; the open action
   * also requires isSMLOff from the DocumentFactory singleton.
   */
  protected void enableActions(){
    Doc currDoc = getCurrentDoc();
    if(null != currDoc){
      boolean selected = !attachView.getSelectionModel().isSelectionEmpty();
      saveAsAttachAction.setEnabled( selected );
      viewAttachAction.setEnabled(DocumentFactory.getInstance().isSMLOff() &&  selected );
    }
  }

  public void valueChanged(ListSelectionEvent evt){
    // Skips intermediate events while a selection is still being adjusted, so actions are
    // recomputed once it settles.
    if(!evt.getValueIsAdjusting()){
      enableActions();
    }
  }

  final class AttachMouseListener extends MousePopupAdapter {

    public void mousePopup(MouseEvent evt){
      // Selects the row under the pointer first, so the menu's actions apply to the row that was
      // clicked.
      int row = AttachListView.this.attachView.rowAtPoint(evt.getPoint());
      if(row >= 0){
        AttachListView.this.attachView.setRowSelectionInterval(row, row);
      }

      // The menu is created once and is emptied and refilled from attachActions each time it
      // opens.
      if(menu == null){
        menu = new JPopupMenu();
      }

      menu.removeAll();
      attachActions.addToPopupMenu(menu);
      menu.pack();

      menu.show(attachView, evt.getX(), evt.getY());
    }

    public void mouseDoubleClicked(MouseEvent evt){
      ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
      // Fires the double-click action, the open action by default, with the mouse event's source
      // and modifiers.
      getDoubleClickAction().actionPerformed(e);
    }

  }

  /**
   * Returns an action perfomed for double clicking mouse event.
   * @see #initActions
   */
  protected Action getDoubleClickAction(){
    return viewAttachAction;
  }

  /**
   * For example, part "Main" gives the key "Main.AttachView".
   */
  protected String getStateKey(String part) {
    return new StringBuffer( part).append(".AttachView").toString();
  }

  public void saveState(Properties prop, String part) {
    String stateKey = getStateKey(part);
    saveAsAttachAction.saveState(prop, stateKey);
    attachView.saveState(prop, stateKey);
  }

  public void restoreState(Properties prop, String part) {
    // Keeps the Properties so getStateHolder can return them later.
    state = prop;
    String stateKey = getStateKey(part);
    saveAsAttachAction.restoreState(prop, stateKey);
    attachView.restoreState(prop, stateKey);
  }
  
  public Doc getCurrentDoc(){
    return this.currentDoc;
  }
  
  public boolean isContentActual() {
      return true;
  }

  public DocContent getDocContent() {
      DocContent content = null;
      if(currentDoc != null){
          content = currentDoc.getContent();
      }
        
      return content;
  }

  public Component getParentComponent() {
     return this;
  }

  public Properties getStateHolder() {
      return state;
  }
}
