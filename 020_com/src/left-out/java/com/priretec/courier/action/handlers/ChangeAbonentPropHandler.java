/*
 * Opens the correspondents dialog under the window that owns the action's parent component. Its
 * saved layout is restored before it is shown and stored again once setVisible returns. Pending
 * admin changes are then applied through StateFlags, and the program state is saved. Any Throwable
 * along the way ends in one error message, including a failed cast of acc to either access
 * interface.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.AbonentsDialog;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.app.IAdminActionAccess;
import com.priretec.courier.app.IMainActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class ChangeAbonentPropHandler
    extends Handler {

  static final String TITLE = "Настройка организации";
  static final String ERROR_TITLE = "Ошибка";

  public ChangeAbonentPropHandler(IActionAccess _acc) {
    super(_acc);
  }

  public void execute() {
    try {
      Window owner = UITools.getComponentOwner(acc.getParentComponent());
      // An owner that is not a Frame is cast to Dialog. A null owner passes that cast and reaches
      // the Dialog constructor.
      AbonentsDialog dlg = owner instanceof Frame
          ? new AbonentsDialog( (Frame) owner,
                                   "Корреспонденты") :
          new AbonentsDialog( (Dialog) owner,
                              "Корреспонденты");
      dlg.restoreState(acc.getStateHolder(), "AbonentsDialog");
      dlg.setSize(600, 500);
      dlg.setVisible(true);
      dlg.saveState(acc.getStateHolder(), "AbonentsDialog");
      // сохранить произведенные в списке изменения.
      StateFlags.getInstance().applyChanges(((IAdminActionAccess)acc));
      ((IMainActionAccess) acc).saveProgramState();
    } catch (Throwable ex) {
      MsgBox.showErrorMessage((Component) acc.getParentComponent(), "Ошибка:", ex);
    }
  }
}
