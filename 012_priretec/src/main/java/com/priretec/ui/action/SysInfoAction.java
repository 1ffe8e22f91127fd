/*
 * Opens the system information dialog, showing the main database info from acc, over the frame
 * that owns the parent component given by acc; the menu name and description are fixed.
 */
package com.priretec.ui.action;

import com.priretec.ui.SysInfoDlg;
import com.priretec.ui.UITools;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

public class SysInfoAction extends IconAction
{
	private IMainFrameActionAccess acc;
	private static String name	= "О системе";
	private static String desc	= "Информация о системе";

	public SysInfoAction(IMainFrameActionAccess acc, String icondir, String icon)
	{
		super(name, desc, icondir, icon);
		this.acc = acc;
	}

	public SysInfoAction(IMainFrameActionAccess acc, String icon)
	{
		super(name, desc, icon);
		this.acc = acc;
	}

	public SysInfoAction(IMainFrameActionAccess acc)
	{
		super(name, desc);
		this.acc = acc;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// The dialog opens only when the owning window is a Frame; any other owner makes the
		// action do nothing.
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		if (owner instanceof Frame)
			new SysInfoDlg((Frame) owner, acc.getMainDBInfo()).setVisible(true);
	}
}
