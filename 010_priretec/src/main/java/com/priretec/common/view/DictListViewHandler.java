/*
 * Opens the dictionary list dialog from a menu action, owned by the window of the action's parent
 * component. Its state is restored before showing and saved after setVisible returns.
 */
package com.priretec.common.view;

import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

public class DictListViewHandler extends Handler {

	public DictListViewHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	public void execute() {
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		
		DictListViewDlg dlg = new DictListViewDlg(owner, "com.priretec.common.view.DictListViewDlg.1", null);
		 
		try {
			try {
				// closeData runs in finally, so the loaded models are released even when restoring
				// or showing fails. Any exception, including one from closeData, ends in an error
				// box.
				dlg.restoreState(acc.getStateHolder(), DictListViewDlg.PART);
				dlg.setVisible(true);
		
				dlg.saveState(acc.getStateHolder(), DictListViewDlg.PART);				
			} finally {
				dlg.closeData();
			}
		} catch (Exception ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "ERROR LARGE DICT LIST VIEW: ", ex);
		}
	}

}
