/*
 * Action bound to Alt+X that asks the window access object to close its window. The two
 * constructors differ only in how the icon is loaded, and both finish in init.
 */
package com.priretec.ui.action;

import com.priretec.ui.IWindowAccess;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Action для выхода из программы. 
 */
public class ExitAction extends IconAction
{
	private IWindowAccess acc;

	private static String name = "Выход";
	private static String desc = "Выйти из программы";

	public ExitAction(IWindowAccess acc, String iconFile)
	{
		super(name, desc, iconFile);
		init(acc);
	}

	public ExitAction(IWindowAccess acc, String icondir, String iconFile)
	{
		super(name, desc, icondir, iconFile);
		init(acc);
	}

	private void init(IWindowAccess acc) {
		this.acc = acc;
		// ALT_MASK with VK_X makes Alt+X trigger the action wherever the action's accelerator is
		// installed.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent evt)
	{
		acc.closeWindow();
	}


}
