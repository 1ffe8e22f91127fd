package com.priretec.ui.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.event.HelpModelListener;
import javax.swing.AbstractAction;
import javax.swing.JTextField;

/**
 * Передает фокус следующему компоненту (или вызывает HelpModelListener
 * текстового поля, если он у него есть)
 */
public class SkipComponentAction extends AbstractAction
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		int modifiers = evt.getModifiers();
		// Any modifier (Shift, Ctrl, Alt) makes this action a no-op, so the same key with a
		// modifier stays free for other bindings.
		if (modifiers != 0)
			return; // срабатываем только без модификаторов

		Component component = (Component) evt.getSource();
		try
		{
			if (component instanceof JTextField)
			{
				ActionListener[] l = ((JTextField) component).getActionListeners();
				// Listeners are scanned from last to first, so only the most recently added
				// HelpModelListener is invoked, and focus then stays put.
				for (int i = l.length - 1; i >= 0; i--)
					if (l[i] instanceof HelpModelListener)
					{
						l[i].actionPerformed(evt);
						return;
					}
			}
		}
		catch (Exception e)
		{}

		// Reached when there is no help listener or it threw.
		component.transferFocus();
	}
}
