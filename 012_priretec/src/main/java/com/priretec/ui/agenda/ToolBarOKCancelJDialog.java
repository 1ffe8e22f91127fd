/*
 * Places a non-floating toolbar across the top of the OK/Cancel dialog. It is built in dialogInit,
 * so toolBar already exists when subclass constructors fill it.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.IconToolBar;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

public class ToolBarOKCancelJDialog extends OKCancelJDialog {
	protected IconToolBar toolBar;

	public ToolBarOKCancelJDialog(Window parent, String title, String helpID, HelpBroker hb) {
		super(parent, title, helpID, hb);
	}

	protected void dialogInit() {
		super.dialogInit();
		toolBar = new IconToolBar();
		toolBar.setFloatable(false);
		getContentPane().add(toolBar, BorderLayout.NORTH);
	}
}
