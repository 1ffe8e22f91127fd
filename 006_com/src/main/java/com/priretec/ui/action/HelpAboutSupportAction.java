/*
 * Support menu action whose four constructors forward the name, tooltip and icon arguments to
 * IconAction; the static name and tooltip fields hold the same default label text.
 */
package com.priretec.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class HelpAboutSupportAction extends IconAction {

  public static String name = "Поддержка";
  public static String tooltip = "Поддержка";

  public HelpAboutSupportAction(String name, String tooltip) {
    super(name, tooltip);
  }

  public HelpAboutSupportAction(String name, String tooltip, Icon icon) {
    super(name, tooltip, icon);
  }

  public HelpAboutSupportAction(String name, String tooltip, String iconFile) {
    super(name, tooltip, iconFile);
  }

  public HelpAboutSupportAction(String name, String tooltip, String icondir, String iconFile) {
    super(name, tooltip, icondir, iconFile);
  }

  public void actionPerformed(ActionEvent e) {
  }

}
