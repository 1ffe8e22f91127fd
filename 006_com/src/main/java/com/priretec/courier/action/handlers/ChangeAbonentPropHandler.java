/*
 * Shows the correspondents dialog for the window that owns the action's component, restoring and
 * saving its layout under the key "AbonentsDialog". It then applies and saves program state
 * through the inherited saveState.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.AbonentsDialog;
import com.priretec.courier.app.MainFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;

public class ChangeAbonentPropHandler extends ChangeOrgPropHandler {

  public ChangeAbonentPropHandler(IActionAccess _acc)
  {
    super(_acc);
  }

    @Override
  public void execute()
  {
    // The whole sequence sits in one try, so a failure at any step skips the steps after it.
    try
    {
      Window owner = UITools.getComponentOwner(acc.getParentComponent());

      AbonentsDialog dlg =  new AbonentsDialog(owner, "Корреспонденты");
      dlg.restoreState(acc.getStateHolder(), "AbonentsDialog");
      dlg.setSize(600, 500);
      dlg.setVisible(true);
      dlg.saveState(acc.getStateHolder(), "AbonentsDialog");
      saveState((MainFrame)acc);
    }
    catch (Throwable ex)
    {
        // Catching Throwable routes errors as well as exceptions into this one message box, titled
        // with the inherited ERROR_TITLE.
        MsgBox.showErrorMessage(acc.getParentComponent(), ERROR_TITLE + ":", ex);
    }
  }
}
