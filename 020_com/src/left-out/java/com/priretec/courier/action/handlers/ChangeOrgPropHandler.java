/*
 * Shows the property dialog for the current local organization under the owner window of the
 * action's parent component, passing false as the constructor's third argument. Its layout is
 * restored from the state holder before setVisible and saved back under the same key afterwards.
 * Changes are then applied through StateFlags, and a failure there is only shown. The program
 * state is saved last, outside any try, so acc must implement IMainActionAccess.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.LocalOrgPropertyDlg;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.app.IAdminActionAccess;
import com.priretec.courier.app.IMainActionAccess;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * <p>Настройка свойств локальной организации</p>
 */

public class ChangeOrgPropHandler extends Handler {

  static final String TITLE = "Настройка организации";
  static final String ERROR_TITLE = "Ошибка";

  public ChangeOrgPropHandler(IActionAccess _acc) {
    super(_acc);
  }

  @SuppressWarnings("unchecked")
  public void execute() {
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    LocalOrg lo = LocalOrg.getCurrentOrg();

    LocalOrgPropertyDlg lodlg = (LocalOrgPropertyDlg) null;
    // If the constructor fails, including with a ClassCastException when the owner is neither a
    // Frame nor a Dialog, the error is shown and lodlg stays null. The method then returns before
    // touching the state holder.
    try {
      lodlg = owner instanceof Frame
          ? new LocalOrgPropertyDlg( (Frame) owner, lo, false) :
          new LocalOrgPropertyDlg( (Dialog) owner, lo, false);
    } catch (Exception e) {
      MsgBox.
          showErrorMessage((Component) acc.getParentComponent(),
                           "Ошибка при попытке изменить свойства локальной организации:",
                           e);
    }
    if (lodlg == null) {
      return;
    }
    lodlg.restoreState(acc.getStateHolder(), "LocalOrgPropertyDlg");
    lodlg.setSize(600, 500);
    lodlg.setVisible(true);
    lodlg.saveState(acc.getStateHolder(), "LocalOrgPropertyDlg");

        try {
            // сохранить произведенные в списке изменения.
          StateFlags.getInstance().applyChanges(((IAdminActionAccess)acc));
        } catch (Exception e) {
          MsgBox.showErrorMessage((Component) acc.getParentComponent(), "Ошибка:", e);
        }
    ((IMainActionAccess) acc).saveProgramState();
  }
}
