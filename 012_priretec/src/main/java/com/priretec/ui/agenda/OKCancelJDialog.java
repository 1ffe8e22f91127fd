/*
 * Adds the button panel from OKCancelDlg.createButtonPanel to the south of the content pane,
 * leaving the centre for subclasses.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Модальный диалог с кнопками OK и Отмена внизу.
 */
public class OKCancelJDialog extends OKCancelDlg {
	private static final long serialVersionUID = 2920374645447839021L;

	public OKCancelJDialog(Window parent, String title, String helpID, HelpBroker hb) {
		super(parent, title, helpID, hb);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	}
}
