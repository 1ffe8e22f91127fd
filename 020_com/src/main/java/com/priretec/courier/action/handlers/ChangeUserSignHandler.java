/*
 * Edits the current user's signature settings in a 500 by 500 dialog owned by the window of the
 * action's parent component. Its layout is restored from the state holder under the key
 * UserSignPropertyDlg before setVisible and saved under that key afterwards. Pending changes are
 * then applied through StateFlags. An error there is shown but does not prevent the final
 * saveProgramState call.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.UserSignPropertyDlg;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.IAdminActionAccess;
import com.priretec.courier.app.IMainActionAccess;
import com.priretec.courier.doc.User;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * <p>Настройка свойств ЭЦП</p>
 */

public class ChangeUserSignHandler extends Handler {

	static final String TITLE = "Настройка пользователя";
	static final String ERROR_TITLE = "Ошибка";

	public ChangeUserSignHandler(IActionAccess _acc) {
		super(_acc);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void execute() {
		User user = User.getCurrentUser();
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		
		UserSignPropertyDlg userdlg = (UserSignPropertyDlg) null;
		// If the dialog cannot be built, including when the owner is neither a Frame nor a Dialog,
		// the error is shown and userdlg stays null. execute then returns without restoring or
		// saving anything.
		try {
			userdlg = owner instanceof Frame 
					? new UserSignPropertyDlg( (Frame) owner, user, false) :
					new UserSignPropertyDlg( (Dialog) owner, user, false);
	} catch (Exception e) {
		MsgBox.
			showErrorMessage(acc.getParentComponent(),
					"Ошибка при попытке изменить свойства пользователя",
					e);
	}
	if (userdlg == null) {
	    return;
	}
	userdlg.restoreState(acc.getStateHolder(), "UserSignPropertyDlg");
	userdlg.setSize(500, 500);
	userdlg.setVisible(true);
	userdlg.saveState(acc.getStateHolder(), "UserSignPropertyDlg");

	try {
	    // сохранить произведенные в списке изменения.
	  StateFlags.getInstance().applyChanges(((IAdminActionAccess) acc));
	} catch (Exception e) {
	  MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка:", e);
	}
	
	((IMainActionAccess) acc).saveProgramState();
}

}
