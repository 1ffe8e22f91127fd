/*
 * Action bound to plain F1 that forwards events to the help listener HelpManager returns for a
 * help set name. When there is no listener, the action stays disabled, because setEnabled refuses
 * to enable it.
 */
package com.priretec.ui.action;

import com.priretec.ui.help.HelpManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Action для обработки нажатия на кнопку помощи.
 */
public class HelpAction extends IconAction
{
	public static final String HELP_ID = "HelpID";

	private static String name = "Справка";
	private static String desc = "Справка";

	private ActionListener listener;

	public HelpAction(String setName)
	{
		super(name, desc);
		init(setName);
	}

	public HelpAction(String setName, String iconFile)
	{
		super(name, desc, iconFile);
		init(setName);
	}

	public HelpAction(String setName, String icondir, String iconFile)
	{
		super(name, desc, icondir, iconFile);
		init(setName);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (listener != null)
			listener.actionPerformed(evt);
	}

	private void init(String setName)
	{
		listener = HelpManager.getHelpDisplayListener(setName);
		// The listener is assigned before this call because the overridden setEnabled reads it.
		if (listener == null)
			setEnabled(false);
		// A modifier of 0 means F1 alone, as opposed to Ctrl+F1 for context help.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}
	
	public void setEnabled(boolean newValue)
	{
		// Whatever value callers pass, the action stays disabled while listener is null; otherwise
		// the value goes through unchanged.
		if (listener != null)
			super.setEnabled(newValue);
		else
			super.setEnabled(false);
	}


}
