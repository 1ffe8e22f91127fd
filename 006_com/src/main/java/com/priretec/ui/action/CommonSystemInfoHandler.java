/*
 * Shows the system information dialog for the main database, restoring its saved state before
 * display and saving it afterwards under the "SystemInfoDlg" key.
 */
package com.priretec.ui.action;

import com.priretec.ui.SystemInfoDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Frame;
import java.awt.Window;

public class CommonSystemInfoHandler extends Handler {

  public CommonSystemInfoHandler(IActionAccess _acc) {
    super(_acc);
  }

  public void execute() {
    Window parent = UITools.getComponentOwner(acc.getParentComponent());
    // Nothing is shown unless the owner window is a Frame.
    if (parent instanceof Frame) {
      SystemInfoDlg dlg = new SystemInfoDlg((Frame)parent, ((IMainFrameActionAccess)acc).getMainDBInfo());
      dlg.restoreState(acc.getStateHolder(), "SystemInfoDlg");
      dlg.setVisible(true);
      dlg.saveState(acc.getStateHolder(), "SystemInfoDlg");
    }
  }

}
