/*
 * Titled panel showing a folder tree limited to the current user's local organizations. Selecting
 * a folder sets the flag reported by getState and fires a folder-change event to listeners added
 * through addFolderChangeListener. getParametersList turns the current selection into a two-slot
 * array that carries the folder name.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.view.foldertree.DesktopTreeView;
import com.priretec.report.event.FolderChangeEvent;
import com.priretec.report.event.FolderChangeListener;

import java.awt.BorderLayout;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class FolderPanel extends JComponent implements IState, IPanelParameters {
  protected DesktopTreeView treeView;
  protected boolean changed = false;
  private boolean showParams = false;
  private final static Class folderChangeListenerClass = FolderChangeListener.
          class;

  public FolderPanel(String title) throws SQLException {
    this.setBorder(new TitledBorder(new EtchedBorder(), title));
    setLayout(new BorderLayout());
    treeView = new DesktopTreeView();
    treeView.setVisibleRowCount(10);
    treeView.setLocalOrgs(LocalOrg.getLocalOrgsByUser(User.getCurrentUser()));
    treeView.addTreeSelectionListener(new FolderSelectionListener());
    add(treeView, BorderLayout.CENTER);
  }

  public void addFolderChangeListener(FolderChangeListener l) {
    if (listenerList == null)
      listenerList = new EventListenerList();

    listenerList.add(folderChangeListenerClass, l);
  }

  public void removeFolderChangeListener(FolderChangeListener l) {
    // Removing a listener that was never added leaves the list unchanged.
    listenerList.remove(folderChangeListenerClass, l);
  }

  public void fireFolderChanged() {
    fireFolderChanged(new FolderChangeEvent(this));
  }

  /**
   * Listeners are called from the last registered to the first, and each receives the same event.
   */
  public void fireFolderChanged(FolderChangeEvent e) {
    Object[] listeners = listenerList.getListenerList();

    // each listener occupies two elements - the first is the listener class
    // and the second is the listener instance
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == folderChangeListenerClass)
        ((FolderChangeListener)listeners[i + 1]).folderChanged(e);
  }

  class FolderSelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      // Clearing the selection gives a null lead path and is ignored. Once a folder has been
      // picked, getState stays true even after deselection.
      if (e.getNewLeadSelectionPath() == null)
        return;
      changed = true;
      fireFolderChanged();
    }
  }

  /**
   * Возвращает массив параметров в формате для CR.
   * @return Object[2], где элемент с индексом 1 - имя выбранного каталога,
   * остальные null; null, если ничего не выбрано
   */
  public Object[] getParametersList() {
    Folder f;
    Object[] params = null;
    
    // With no selection the method returns null instead of an array. Otherwise the folder is
    // looked up from the selection path and only its name is passed on.
    if (!treeView.isSelectionEmpty()) {
     f = treeView.getFolder(treeView.getSelectionPath());
     params = new Object[2];
     params[1] = f.getName();
    }

    return params;
  }

  /**
   * Returns the component name, which is whatever setName gave this panel.
   */
  public String getPanelNameValue() {
    return getName();
  }

  public boolean isShowParams() {
    return showParams;
  }

  public void setShowParams(boolean show) {
    this.showParams = show;
  }

  public boolean getState() {
    return changed;
  }
}
