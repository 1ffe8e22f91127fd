/*
 * Looks up the help listener for its set name on every execute and fires it with command "help".
 * If no listener exists, it shows an error dialog over the parent component.
 */
package com.priretec.ui.action;

import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class HelpHandler extends Handler {

	private String setName;

	public HelpHandler(IActionAccess _acc, String _setName) {
		super(_acc);
		setName = _setName;
	}

	@Override
	public void execute() {
		ActionListener listener = HelpManager.getHelpDisplayListener(setName);
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(acc, ActionEvent.ACTION_PERFORMED, "help"));
		} else {
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Файлы помощи не найдены!",
					"Ошибка", JOptionPane.ERROR_MESSAGE);
		}
	}

}
