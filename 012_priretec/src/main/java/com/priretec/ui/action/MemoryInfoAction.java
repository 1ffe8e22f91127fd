/*
 * Opens the memory information dialog, owned by the window that holds the parent component from
 * IActionAccess. State given to restoreState is kept and applied to each new dialog under the part
 * plus ".MemoryInfoDialog".
 */
package com.priretec.ui.action;

import com.priretec.ui.IStateable;
import com.priretec.ui.MemoryInfoDlg;
import com.priretec.ui.UITools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

public class MemoryInfoAction extends IconAction implements IStateable {
	private IActionAccess acc;
	private static String name = "Память";
	private static String desc = "Информация об использовании памяти";
	private Properties state;
	private String statePart;

	public MemoryInfoAction(IActionAccess acc) {
		super(name, desc);
		this.acc = acc;
	}

	public MemoryInfoAction(IActionAccess acc, String iconFile) {
		super(name, desc, iconFile);
		this.acc = acc;
	}

	public MemoryInfoAction(IActionAccess acc, String icondir, String iconFile) {
		super(name, desc, icondir, iconFile);
		this.acc = acc;
	}


	public void actionPerformed(ActionEvent evt) {
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		MemoryInfoDlg dlg = new MemoryInfoDlg(owner);
		// Until restoreState has supplied both properties and a part, the dialog is shown without
		// restored state.
		if (state != null && statePart != null)
			dlg.restoreState(state, statePart + ".MemoryInfoDialog");
		dlg.setVisible(true);
	}

	public void saveState(Properties prop, String part) {

	}

	public void restoreState(Properties prop, String part) {
		// Only records the arguments; they are read each time the action runs.
		state = prop;
		statePart = part;
	}
}
