/*
 * Passes each call on to a single EditPanel without adding logic of its own. The field starts as a
 * new panel of its own, and setEditPanel replaces it. The two "as" accessors hand back that same
 * panel object typed as Container or as JRootPane, so a caller can insert it where either type is
 * needed. Every other method forwards its arguments and returns the panel's result unchanged, so
 * ordering rules such as locking link actions around restoreState remain the caller's job.
 */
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
   * Each controller owns a panel from construction, so forwarding never meets a null reference.
   */
  private EditPanel editPanel = new EditPanel();

  public EditPanelController() {
    super();
  }

  void setEditPanel(EditPanel editPanel) {
    this.editPanel = editPanel;
  }

  Doc getCurrentDoc() {
    return editPanel.getCurrentDoc();
  }

  String getLocaleName() {
    return editPanel.getLocaleName();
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
    return editPanel.getAction(actionName);
  }

  Properties getStateHolder() {
    return editPanel.getStateHolder();
  }

  String getStatePart() {
    return editPanel.getStatePart();
  }

  void setDoc(Doc doc) throws Exception {
    editPanel.setDoc(doc);
  }

  String getDocTitle() {
    return editPanel.getDocTitle();
  }

  boolean isContentActual() {
    return editPanel.isContentActual();
  }

  boolean closeDoc() {
    return editPanel.closeDoc();
  }

  Container getEditPanelAsContainer() {
    return editPanel;
  }

  Action getPrintAction() {
    return editPanel.getPrintAction();
  }

  void saveState(Properties prop, String part) {
    editPanel.saveState(prop, part);
  }

  void lockLinkActions() {
    editPanel.lockLinkActions();
  }

  String getStoreName(String part) {
    return editPanel.getStoreName(part);
  }

  void restoreState(Properties properties, String part) {
    editPanel.restoreState(properties, part);
  }

  void unlockLinkActions() {
    editPanel.unlockLinkActions();
  }

  JRootPane getEditPanelAsJRootPane() {
    return editPanel;
  }

  EditPanel getEditPanel() {
    return editPanel;
  }
}
