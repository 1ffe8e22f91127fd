/*
 * Menu action that adds a search condition: it opens an add-condition dialog for the access
 * object's parent window and document types, and once the dialog reports OK it passes the built
 * condition to setCondition.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.search.AddConditionDlg;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

public class AddHandler extends Handler {
	
	public AddHandler(IConditionListAccess acc) {
		super(acc);
	}

	public void execute() {
		IConditionListAccess conditionListAccess = (IConditionListAccess) acc;
		Window parent = conditionListAccess.getParentWindow();
		// Any exception from building the dialog or storing the condition is shown as an error
		// message over the parent window instead of propagating.
		try {
			AddConditionDlg dlg = new AddConditionDlg(parent, conditionListAccess.getDocTypes(), HelpManager.getHelpBroker("HelpSet"));
			dlg.setVisible(true);
			if (dlg.getReturnStatus() != OKCancelDlg.RET_OK)
				return;
			// Reached only when the dialog returned RET_OK, meaning it was closed with OK.
			conditionListAccess.setCondition(dlg.getCondition());			
		} catch(Exception ex) {
			MsgBox.showErrorMessage(parent, "Ошибка при добавлении условия:", ex);
		}
	}
}
