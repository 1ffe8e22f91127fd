/*
 * Shows the memory information dialog from a menu handler, restoring its state from the shared
 * state holder before display and saving it back after setVisible returns, under a fixed key.
 */
package com.priretec.ui.action;

import com.priretec.ui.MemoryInfoDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

public class MemoryInfoHandler extends Handler {
	public MemoryInfoHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	public void execute() {
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		MemoryInfoDlg dlg = new MemoryInfoDlg(owner);
		dlg.restoreState(acc.getStateHolder(), "MainFrame.MemoryInfoDialog");
		dlg.setVisible(true);
		dlg.saveState(acc.getStateHolder(), "MainFrame.MemoryInfoDialog");
	}
}
