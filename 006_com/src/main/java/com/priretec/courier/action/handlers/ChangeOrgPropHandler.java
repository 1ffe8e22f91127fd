/*
 * Lets the user edit the session's current local organisation in a property dialog, and supplies
 * the saveState step that its subclasses also call after their own dialogs. execute creates the
 * dialog, restores its stored layout, shows it, stores the layout back and calls saveState.
 * saveState wraps the main frame in an admin access object, applies the pending state flag changes
 * through it, then persists program state.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.AdminActionAccess;
import com.priretec.courier.admin.LocalOrgPropertyDlg;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.app.MainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

public class ChangeOrgPropHandler extends Handler {

  static final String TITLE = "Настройка организации";
  static final String ERROR_TITLE = "Ошибка";

  public ChangeOrgPropHandler(IActionAccess _acc)
  {
    super(_acc);
  }

  public void execute()
  {
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    LocalOrg lo = Session.getSession().getCurrentOrg();

    LocalOrgPropertyDlg lodlg = null;
    try {
      lodlg = new LocalOrgPropertyDlg(owner,lo,false,LocalOrgPropertyDlg.LOCAL_ORG_PD_DEFAULT_HELP_ID,null);
    }
    catch (Exception e) {
      MsgBox.showErrorMessage(
          acc.getParentComponent(),
          "Ошибка при попытке изменить свойства локальной организации:",
          e);
    }

    // lodlg is null only after the catch has already shown the construction error, so nothing is
    // shown or saved.
    if ( lodlg != null ) {
      lodlg.restoreState(acc.getStateHolder(), "LocalOrgPropertyDlg");
      lodlg.setSize(600, 500);
      lodlg.setVisible(true);
      lodlg.saveState(acc.getStateHolder(), "LocalOrgPropertyDlg");
      saveState((MainFrame)acc);
    }
  }

  public void saveState(MainFrame mainFrame) {
    try {
      AdminActionAccess adminActionAccess =  new AdminActionAccess(mainFrame);
      // A failure here is shown to the user but is not rethrown, so saving continues.
      StateFlags.getInstance().applyChanges(adminActionAccess);
    }
    catch (Exception e)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка:", e);

    }
    // Runs even when applying the flags failed, so program state is saved in every case.
    mainFrame.saveProgramState();
  }

}
