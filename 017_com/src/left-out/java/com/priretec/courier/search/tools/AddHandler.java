/*
 * Adds a condition through a dialog owned by the access object's window. The dialog's saved state
 * is restored before it is shown and stored after it closes, under a fixed key. The chosen
 * condition is passed back only when the dialog returns status 1, and any exception is shown in an
 * error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.AddConditionDlg;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class AddHandler extends Handler {
	private IConditionListAccess acc;
	public AddHandler(IConditionListAccess _acc) {
		acc = _acc;
	}
	public void execute() {
		Window parent = acc.getParentWindow();
		try {
			// A Frame owner picks the Frame constructor; any other window is cast to Dialog, and a
			// failed cast ends up in the error box.
			AddConditionDlg dlg = (parent instanceof Frame)?
				new AddConditionDlg((Frame)parent, acc.getDocTypes()):
				new AddConditionDlg((Dialog)parent, acc.getDocTypes());
			dlg.restoreState(acc.getStateHolder(), "ConditionPanel.AddConditionDlg");
			dlg.setVisible(true);
			// State is saved whatever the outcome, before the return status is checked.
			dlg.saveState(acc.getStateHolder(), "ConditionPanel.AddConditionDlg");
			if (dlg.getReturnStatus() != 1) return;
			acc.setCondition(dlg.getCondition());
		} catch (Exception ex) {
			MsgBox.showErrorMessage(parent, "Ошибка при добавлении условия:", ex);
		}
	}
}
