package com.priretec.courier.view.docview;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Listener for both popup menu and for opening document by
 * double click mouse event.
 */
public class DocListMouseListener extends MousePopupAdapter {

  private JTable tableView;
  private ActionList popUpMenuActionList;
  MenuComponentsHolder menuHDR;

  private Action openAction;

  private JPopupMenu menu;

  /**
   * Constructor
   * @param tableView a source of popup menu showing.
   * @param popUpMenuActionList a action list for popup menu
   * @param openAction an action for double clicked mouse event
   */
  public DocListMouseListener(JTable tableView, ActionList popUpMenuActionList, Action openAction){
    this.tableView = tableView;
    this.popUpMenuActionList = popUpMenuActionList;
    this.openAction = openAction;

    menu = new AdvancedPopupMenu();
  }

  public DocListMouseListener(JTable tableView, MenuComponentsHolder menuHDR, Action openAction){
    this.tableView = tableView;
    this.menuHDR = menuHDR;
    this.openAction = openAction;

    menu = new AdvancedPopupMenu();
  }
  

  /**
   * Constructor 
   * @param acc IActionAccess object in which hold information about action objects model
   * @param tableView a source of popup menu showing.
   * @param menuHDR menu components holder contained information about menu structure
   */
  public DocListMouseListener(IActionAccess acc, JTable tableView, MenuComponentsHolder menuHDR){
    this.tableView = tableView;
    this.menuHDR = menuHDR;
    // The cast requires the holder's "OpenAction" entry to be an Action.
    openAction = menuHDR.getAction(acc, "OpenAction");

    menu = new AdvancedPopupMenu();
  }


  public void mousePopup(MouseEvent evt) {
    // One menu instance is reused for every popup. It is cleared first so items from earlier
    // popups do not pile up.
    menu.removeAll();

    // When several rows are already selected, the selection is left alone so the popup acts on all
    // of them. Otherwise the row under the pointer becomes the only selected row. A click below
    // the last row leaves the selection unchanged.
    if(isMultiSelectedDocs() == false){ // selects cell of the document doesn't selected only.
      int row = tableView.rowAtPoint(new Point(evt.getX(), evt.getY()));
      if(row >= 0) {
        tableView.setRowSelectionInterval(row, row);
      }
    }

    // An explicit action list takes precedence. The holder's "PopUpMenuActionList" is looked up
    // only when no list was given, and it is fetched on every popup.
    ActionList menuList = (popUpMenuActionList == null && menuHDR != null)
      ?menuList = menuHDR.getActionList("PopUpMenuActionList")
      :popUpMenuActionList;

    assert null != menuList;

    menuList.addToPopupMenu(menu);
    menu.pack();
    menu.show(tableView, evt.getX() , evt.getY());
  }

  public void mouseDoubleClicked(MouseEvent evt) {
    ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
    // A disabled open action ignores double clicks.
    if(openAction.isEnabled()){
      openAction.actionPerformed(e);
    }
  }

  private boolean isMultiSelectedDocs(){
    int[] indexes = tableView.getSelectedRows();
    return indexes.length>1;
  }
}
