/*
 * Shows a property dialog for the session's current user, parented to the window that owns the
 * action's component. The dialog's stored layout is restored before it is shown and saved after
 * setVisible returns. Program state is then applied and saved through the saveState inherited from
 * ChangeOrgPropHandler.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.UserSignPropertyDlg;
import com.priretec.courier.app.MainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class ChangeUserSignHandler extends ChangeOrgPropHandler {

  static final String TITLE = "Настройка пользователя";
  static final String ERROR_TITLE = "Ошибка";

  public ChangeUserSignHandler(IActionAccess _acc)
  {
    super(_acc);
  }

    @Override
  public void execute()
  {
    User u = Session.getSession().getCurrentUser();
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    UserSignPropertyDlg userdlg = null;
    try {
      // A Frame owner uses the Frame constructor and any other owner is cast to Dialog, so a
      // Window of another kind throws ClassCastException, which the catch reports.
      userdlg = (owner instanceof Frame ? new UserSignPropertyDlg((Frame)owner,u)
                        : new UserSignPropertyDlg((Dialog)owner,u));
    }
    catch (Exception e) {
      MsgBox.showErrorMessage(
          (Component)acc.getParentComponent(),
          "Ошибка при попытке изменить свойства пользователя",
          e);
    }

    // userdlg is still null only when construction failed, and that failure has already been
    // reported, so the action ends here.
    if ( userdlg != null ) {
      userdlg.restoreState(acc.getStateHolder(), "UserSignPropertyDlg");
      userdlg.setSize(500, 500);
      userdlg.setVisible(true);
      userdlg.saveState(acc.getStateHolder(), "UserSignPropertyDlg");
      // Casting acc to MainFrame requires the access object to be the main frame itself.
      saveState((MainFrame)acc);
    }
  }

}
