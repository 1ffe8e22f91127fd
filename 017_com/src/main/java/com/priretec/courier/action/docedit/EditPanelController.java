package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;

import java.awt.Container;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JRootPane;

/**
 * A controller for the EditPanel.
 */
class EditPanelController {
  /**
   * A panel is created even when setEditPanel later replaces it, in which case this one is never
   * used.
   */
  private EditPanel editPanel = new EditPanel();

  public EditPanelController() {
    super();
  }

  void setEditPanel(EditPanel editPanel) {
    // Every later call goes to the panel set here.
    this.editPanel = editPanel;
  }

  Doc getCurrentDoc() {
    Doc result = editPanel.getCurrentDoc();
    return result;
  }

  String getLocaleName() {
    String result = editPanel.getLocaleName();
    return result;
  }

  void setModified(boolean modified) {
    editPanel.setModified(modified);
  }

  void removeActions() {
    editPanel.removeActions();
  }

  void createPanel(DocType docType, String menuBarName, String toolBarName)
      throws Exception {
    editPanel.createPanel(docType, menuBarName, toolBarName);
  }

  Action getAction(String actionName) {
    Action result = editPanel.getAction(actionName);
    return result;
  }

  Properties getStateHolder() {
    Properties result = editPanel.getStateHolder();
    return result;
  }

  String getStatePart() {
    String result = editPanel.getStatePart();
    return result;
  }

  void setDoc(Doc doc) throws Exception {
    editPanel.setDoc(doc);
  }

  String getDocTitle() {
    String result = editPanel.getDocTitle();
    return result;
  }

  boolean isContentActual() {
    boolean result = editPanel.isContentActual();
    return result;
  }

  boolean closeDoc() {
    boolean result = editPanel.closeDoc();
    return result;
  }

  /**
   * Returns the same object as getEditPanelAsJRootPane, typed for container use.
   */
  Container getEditPanelAsContainer() {
    return editPanel;
  }

  Action getPrintAction() {
    Action result = editPanel.getPrintAction();
    return result;
  }

  void saveState(Properties prop, String part) {
    editPanel.saveState(prop, part);
  }

  void lockLinkActions() {
    editPanel.lockLinkActions();
  }

  String getStoreName(String part) {
    String result = editPanel.getStoreName(part);
    return result;
  }

  void restoreState(Properties properties, String part) {
    editPanel.restoreState(properties, part);
  }

  void unlockLinkActions() {
    editPanel.unlockLinkActions();
  }

  /**
   * EditPanel is a JRootPane, so the panel itself is returned.
   */
  JRootPane getEditPanelAsJRootPane() {
    return editPanel;
  }

  EditPanel getEditPanel() {
    return editPanel;
  }
}
