/*
 * Shows context help by fetching the listener for its help set name and firing it with an event
 * whose source is the access object and whose command is "contextHelp".
 */
package com.priretec.ui.action;

import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Обработчик действия для отображения контекстной справки
 */
public class ContextHelpHandler extends Handler
{

	private ActionListener listener;
	private String setName;

	public ContextHelpHandler(IActionAccess _acc, String _setName) {
		super(_acc);
		setName = _setName;
	}

	@Override
	public void execute() {
		Window parent = UITools.getComponentOwner(acc.getParentComponent());
		// The listener is looked up only when the owner window is a Frame. Otherwise the field
		// keeps its previous value, which is null until a lookup has happened under a Frame.
		if (parent instanceof Frame)
			listener = HelpManager.getContextHelpDisplayListener(setName);
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(acc, ActionEvent.ACTION_PERFORMED, "contextHelp"));
		}
	}

}
