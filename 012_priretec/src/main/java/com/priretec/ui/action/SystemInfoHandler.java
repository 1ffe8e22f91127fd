/*
 * Menu handler that shows the system information dialog, restoring its saved state under the
 * "SysInfoDlg" key before display and saving it afterwards.
 */
package com.priretec.ui.action;

import com.priretec.ui.SysInfoDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Frame;
import java.awt.Window;

public class SystemInfoHandler extends Handler
{
	public SystemInfoHandler(IActionAccess _acc)
	{
		super(_acc);
	}

	@Override
	public void execute()
	{
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		if (owner instanceof Frame)
		{
			// acc must be an IMainFrameActionAccess here, otherwise this cast throws
			// ClassCastException.
			SysInfoDlg dlg = new SysInfoDlg((Frame) owner, ((IMainFrameActionAccess) acc).getMainDBInfo());
			dlg.restoreState(acc.getStateHolder(), "SysInfoDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(), "SysInfoDlg");
		}
	}
}
