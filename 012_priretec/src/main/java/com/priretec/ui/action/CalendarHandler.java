/*
 * Opens a calendar dialog owned by the window of the access object's parent component. Before the
 * dialog is shown, its state is restored from the shared Properties under the name
 * "CalendarDialog".
 */
package com.priretec.ui.action;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Properties;

/**
 * Обработчик действия для отображения диалога выбора даты с помощью календаря
 */
public class CalendarHandler extends Handler {

	public CalendarHandler(IActionAccess _acc) {
		super(_acc);
	}

	@Override
	public void execute() {
		Properties state = acc.getStateHolder();
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		// The owner's type picks the constructor, and any owner that is not a Frame is cast to
		// Dialog.
		CalendarDialog d = owner instanceof Frame ? new CalendarDialog((Frame) owner, false): 
			new CalendarDialog((Dialog) owner, false);
		d.restoreState(state, "CalendarDialog");
		d.setVisible(true);
	}

}
