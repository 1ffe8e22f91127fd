/*
 * Opens the administrator dialog from a menu handler, titled from configuration and the current
 * user's name. The dialog's saved layout is restored under the key "AdminDlg" before it is shown
 * and written back after setVisible returns. Then pending StateFlags changes are applied and
 * program state is saved, so the action access must also implement IAdminActionAccess and
 * IMainActionAccess. Any Throwable on this path ends in an error box.
 */
package com.priretec.courier.app;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.doc.User;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class AdminHandler extends Handler
{
  public AdminHandler( IActionAccess acc )
  {
    super( acc );
  }


  public void execute()
  {
    try
    {
      String registeredUser = User.getCurrentUser().getName();
        ConfigProp prop = ConfigProp.getDefaultConfig();
        String moduleName = prop.getProperty("ModelName");
        String defaultTitle = "Администратор системы АЛЬФАСОФТ КУРЬЕР JE";
        // The title is AdminTitle (or the built-in default), then " - " and ModelName when that
        // property is set, then the user in parentheses, e.g. "T - M (admin)".
        StringBuffer title = new StringBuffer(prop.getProperty("AdminTitle", defaultTitle));
        if (moduleName != null)
            title.append(" - ").append(moduleName);

        title.append(" (").append(registeredUser).append(')');

      Window owner = UITools.getComponentOwner(acc.getParentComponent());
      MainDialog dlg = owner instanceof Frame ?
                       new MainDialog((Frame)owner, title.toString()) :
                       new MainDialog((Dialog)owner, title.toString());

      dlg.restoreState( acc.getStateHolder(), "AdminDlg" );
      dlg.setVisible( true );
      dlg.saveState( acc.getStateHolder(), "AdminDlg" );
            StateFlags.getInstance().applyChanges((IAdminActionAccess) acc);
      ((IMainActionAccess)acc).saveProgramState();
    }
    catch ( Throwable ex )
    {
        MsgBox.showErrorMessage((Component) acc.getParentComponent(), "Ошибка:", ex);
    }
  }
}
