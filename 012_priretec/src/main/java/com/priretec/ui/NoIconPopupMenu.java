/*
 * A JPopupMenu whose add(Action) clears the icon the action gives each new item, so items show
 * only text.
 */
package com.priretec.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class NoIconPopupMenu extends JPopupMenu {

  public NoIconPopupMenu() {
  }

  public NoIconPopupMenu(String s) {
    super(s);
  }

  public JMenuItem add(Action a) {
    JMenuItem item = super.add(a);
    item.setIcon(null);
    return item;
  }

}
