/*
 * Action bound to Ctrl+F1 that forwards events to the context-help listener HelpManager returns
 * for a help set name. When there is no listener for that name, the action stays disabled, because
 * setEnabled is overridden to refuse enabling it.
 */
package com.priretec.ui.action;

import com.priretec.ui.help.HelpManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Action для обработки контекстной справки. 
 */
public class ContextHelpAction extends IconAction
{
	private IActionAccess acc;
	private ActionListener listener;

	private static String name = "Что это такое?";
	private static String desc = "Контекстная справка";

	public ContextHelpAction(String setName, IActionAccess acc)
	{
		super(name, desc);
		// init runs after the superclass has set the name, tooltip and icon, and then adds the
		// accelerator and looks up the listener.
		init(acc, setName);
	}

	public ContextHelpAction(String setName, IActionAccess acc, String iconFile)
	{
		super(name, desc, iconFile);
		init(acc, setName);
	}

	public ContextHelpAction(String setName, IActionAccess acc, String icondir, String iconFile)
	{
		super(name, desc, icondir, iconFile);
		init(acc, setName);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (listener != null)
			listener.actionPerformed(evt);
	}

	private void init(IActionAccess acc, String setName)
	{
		this.acc = acc;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK));
		listener = HelpManager.getContextHelpDisplayListener(setName);
		// A null listener means there is no context help for this set name.
		if (listener == null)
			setEnabled(false);
	}
	
	public void setEnabled(boolean newValue)
	{
		// Whatever value callers pass, the action stays disabled while listener is null; once a
		// listener exists, the value goes through unchanged.
		if (listener != null)
			super.setEnabled(newValue);
		else
			super.setEnabled(false);
	}



}
