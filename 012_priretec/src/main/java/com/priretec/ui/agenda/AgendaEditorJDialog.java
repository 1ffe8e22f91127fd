package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.Agenda;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * @see Agenda
 */
public class AgendaEditorJDialog extends ToolBarOKCancelJDialog
{
	private static final long	serialVersionUID	= -4227495366375040256L;

	private AgendaEditor	editor;

	/**
	 * @param parent
	 *            : parent
	 * @param title
	 *            : title
	 * @param helpID
	 *            : helpID
	 * @param hb
	 *            : helpBroker
	 * @param agenda
	 *            : начальная повестка дня
	 * @see ToolBarOKCancelJDialog#ToolBarOKCancelJDialog(Window, String,
	 *      String, HelpBroker)
	 */
	public AgendaEditorJDialog(Window parent, String title, String helpID, HelpBroker hb, Agenda agenda)
	{
		super(parent, title, helpID, hb);
		// Runs after super, so the base class's toolBar and stateableHolder already exist.
		initialize(agenda);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);

		editor.setEnabled(b);
	}

	/**
	 * @return {@link AgendaEditor}
	 */
	public AgendaEditor getEditor()
	{
		return editor;
	}

	/**
	 * @param agenda
	 *            : начальная повестка дня
	 */
	private void initialize(Agenda agenda)
	{
		editor = new AgendaEditor(agenda, getHelpBroker());
		// The editor's actions appear on the dialog's toolbar.
		editor.getActionList().addToToolBar(toolBar);
		getContentPane().add(editor, BorderLayout.CENTER);

		// The editor's state is stored under the dialog's key plus ".editor".
		stateableHolder.registryStateable(editor, ".editor");
	}
}
