/*
 * Shows a document in a modal edit dialog whose root pane is an EditPanel, and keeps the dialog
 * title in step with the document. The static showDoc overloads fill in defaults and create the
 * dialog through createDialog. They restore saved window and panel state from the caller's state
 * holder before showing the dialog and save it again once setVisible returns. The dialog listens
 * for change events on the current document only. It also keeps the most recently initialised
 * dialog in a static field until that dialog is disposed.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JDialog;

/**
 * Acts both as the owner of the edit panel and as a change listener on the document it shows.
 */
public class DocEditDlg extends StateableJDlg implements IOwnerEditPanel, DocChangeListener {
  public static String EDIT_DIALOG_ID = "DocEditDialog";
  /**
   * Set at the end of init and cleared in dispose, so it holds only the latest dialog whose init
   * completed.
   */
  private static DocEditDlg instance;
  private EditPanel editPanel;

  /**
   * конструктор используется для создания окна редактирования
   *
   * @param parent Dialog
   * @param doc    Doc
   */
  public DocEditDlg(Dialog parent, Doc doc) throws Exception {
    super(parent, doc.getType().getName(), true);
    init(doc);
  }

  /**
   * конструктор используется для создания окна редактирования
   *
   * @param parent ParentFrame
   * @param doc    Doc
   */
  public DocEditDlg(Frame parent, Doc doc) throws Exception {
    super(parent, doc.getType().getName(), true);
    init(doc);
  }

  /**
   * создание окна редактирования документа
   *
   * @param acc IActionAccess
   * @param doc Doc
   * @throws Exception
   */
  public static void showDoc(IActionAccess acc, Doc doc)
                             throws Exception {
    // A document with database id 0 opens as modified, so a new, unsaved document starts out
    // marked as changed.
    showDoc(acc, doc, (doc.getDBID() == 0));
  }

  /**
   * создание окна редактирования документа
   *
   * @param acc IActionAccess
   * @param doc Doc
   * @throws Exception
   */
  public static void showDoc(IActionAccess acc, Doc doc, boolean modified)
                             throws Exception {
    // When no part is given, "DocEditDlg" is the key under which state is stored.
    showDoc(acc, doc, "DocEditDlg", modified);
  }

  /**
   * создание окна редактирования документа
   *
   * @param acc IActionAccess
   * @param doc Doc
   * @throws Exception
   */
  public static void showDoc(IActionAccess acc, Doc doc, String part)
                             throws Exception {
    showDoc(acc, doc, part, (doc.getDBID() == 0));
  }

  /**
   * создание окна редактирования документа
   *
   * @param acc IActionAccess
   * @param doc Doc
   * @throws Exception
   */
  public static void showDoc(IActionAccess acc, Doc doc, String part, boolean modified)
                             throws Exception {
    DocEditDlg dlg = createDialog( acc.getParentComponent(), doc);
    dlg.setModified(modified);
    Properties state = acc.getStateHolder();
    // With no state holder the dialog is still shown, but no state is restored or saved.
    if (state!=null)
    {
      dlg.restoreState(state, part);
    }
    dlg.setVisible(true);
    if (state!=null)
    {
      // Runs after setVisible returns, so any size or position the user changed is recorded.
      dlg.saveState(state, part);
    }
  }

  public static DocEditDlg createDialog(Component parent, Doc doc)
                                        throws Exception {
    Component owner = UITools.getComponentOwner(parent);
    // Any owner that is not a Frame is cast to Dialog.
    return (owner instanceof Frame) ? new DocEditDlg( (Frame)owner, doc) : new DocEditDlg( (
        Dialog)owner, doc);
  }

  public static DocEditDlg getInstance()
      throws Exception {
    if (instance == null) {
      // Fails when no dialog has been created yet or the last one was disposed.
      throw new Exception("Окно не существует.");
    }
    return instance;
  }

  /**
   * удаляем все слушатели
   */
  public void dispose() {
    // The panel is null if init failed before creating it, so there are no listeners to remove.
    if (editPanel != null) {
      editPanel.removeActions();
      editPanel.getCurrentDoc().removeDocChangeListener(this);
    }
    instance=null;
    super.dispose();
  }

  /**
   * создаем фрейм заданного типа и настраиваем для показа его состояния
   *
   * @param doc Doc
   * @throws Exception
   */
  private void init(Doc doc)
                    throws Exception {
    // The window system neither hides nor disposes the dialog, so closing goes through
    // closeWindow, where the panel can refuse.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    // The panel must exist as root pane before pack, so that the size comes from its menu bar,
    // tool bar and content.
    editPanel = new EditPanel();
    setRootPane(editPanel);
    editPanel.createPanel(doc.getType(), EditPanelConstants.EDIT_FRAME_MENU_BAR,
        EditPanelConstants.EDIT_FRAME_TOOL_BAR);

    pack();
    Dimension panelSize = getSize();
    Dimension screenSize = getToolkit().getScreenSize();
    // Centres the packed dialog: an 800x600 dialog on a 1920x1080 screen is placed at (560, 240).
    setLocation(
        (screenSize.width - panelSize.width) / 2,
        (screenSize.height - panelSize.height) / 2);
    ComponentCreationRegistration.fireComponentCreated(this);


    setDoc(doc);
    // Clears the modified flag after loading, so showing a document alone does not mark it as
    // changed; showDoc sets the real flag afterwards.
    editPanel.setModified(false);
    instance = this;
  }

  public void setDoc(Doc doc) throws Exception {
    Doc prevDoc = editPanel.getCurrentDoc();
    // Moves the listener from the old document to the new one, so events from a replaced document
    // no longer retitle this dialog.
    if (prevDoc != null) {
      prevDoc.removeDocChangeListener(this);
    }
    editPanel.setDoc(doc);
    doc.addDocChangeListener(this);
    setTitle(editPanel.getDocTitle());
  }

  public void docContentChanged(DocChangeEvent e) {
  }

  /**
   * Only state changes retitle the dialog; content changes are ignored.
   */
  public void docStateChanged(DocChangeEvent e) {
    setTitle(editPanel.getDocTitle());
  }

  public boolean isContentActual(){
    return editPanel.isContentActual();
  }

  public void closeWindow() {
    // A false result from closeDoc keeps the dialog open and skips both state saving and dispose.
    if (!editPanel.closeDoc()) {
      return;
    }
    if (editPanel.getStateHolder() != null) {
      saveState(editPanel.getStateHolder(), editPanel.getStatePart());
    }
    dispose();
  }

  public void setModified(boolean modified) {
    editPanel.setModified(modified);
  }

  public Action getPrintAction() {
    return editPanel.getPrintAction();
  }

  public EditPanel getEditPanel() {
    return editPanel;
  }

  public java.util.Properties getStateHolder() {
    return editPanel.getStateHolder();
  }

  public void saveState(Properties prop, String part) {
    editPanel.saveState(prop, part);
    // The dialog's own state is stored under the panel's store name for the part, so it sits next
    // to the panel's entries.
    super.saveState(prop, editPanel.getStoreName(part));
  }

  public void restoreState(Properties prop, String part) {
    // The panel and dialog restore run between lockLinkActions and unlockLinkActions.
    editPanel.lockLinkActions();
    editPanel.restoreState(prop, part);
    super.restoreState(prop, editPanel.getStoreName(part));
    editPanel.unlockLinkActions();
  }

}
