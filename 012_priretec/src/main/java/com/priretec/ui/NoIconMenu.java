/*
 * A JMenu whose add(Action) clears the icon the action gives the new menu item, so items show only
 * their text.
 */
package com.priretec.ui;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class NoIconMenu extends JMenu {

  public NoIconMenu() {
  }

  public NoIconMenu(String s) {
    super(s);
  }

  public NoIconMenu(String s, boolean b) {
    super(s, b);
  }

  public JMenuItem add(Action a) {
    JMenuItem item = super.add(a);
    item.setIcon(null);
    return item;
  }

}
