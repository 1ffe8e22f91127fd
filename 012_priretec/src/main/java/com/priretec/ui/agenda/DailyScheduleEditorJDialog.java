package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.DailySchedule;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * @see DailyScheduleEditor
 * @see DailySchedule
 */
public class DailyScheduleEditorJDialog extends ToolBarOKCancelJDialog
{
	private static final long	serialVersionUID	= 3556400327359048561L;

	private DailyScheduleEditor	editor;

	/**
	 * @param parent
	 *            : parent
	 * @param title
	 *            : title
	 * @param helpID
	 *            : helpID
	 * @param hb
	 *            : helpBroker
	 * @param defaultSchedule
	 *            : повестка дня по умолчанию
	 * @param schedule
	 *            : редактируемая повестка дня
	 * @see ToolBarOKCancelJDialog#ToolBarOKCancelJDialog(Window, String, String,
	 *      HelpBroker)
	 */
	public DailyScheduleEditorJDialog(Window parent, String title, String helpID, HelpBroker hb,
		DailySchedule defaultSchedule, DailySchedule schedule)
	{
		super(parent, title, helpID, hb);
		initialize(defaultSchedule, schedule);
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
	 * @return {@link DailyScheduleEditor}
	 */
	public DailyScheduleEditor getEditor()
	{
		return editor;
	}

	/**
	 * @param retStatus
	 *            : код возврата
	 * @see ToolBarOKCancelJDialog#close(int)
	 */
	protected void close(int retStatus)
	{
		// Commits any open cell edit first, so verification sees the value being typed.
		editor.stopEditing();
		// Status 0 closes without checks. Any other status closes only if the intervals verify;
		// otherwise the dialog stays open.
		if (retStatus == RET_CANCEL)
			super.close(retStatus);
		else if (editor.verifySchedules())
			super.close(retStatus);
	}

	/**
	 * @param defaultSchedule
	 *            : повестка дня по умолчанию
	 * @param schedule
	 *            : редактируемая повестка дня
	 */
	private void initialize(DailySchedule defaultSchedule, DailySchedule schedule)
	{
		// Runs after super, so toolBar and stateableHolder exist. The editor's actions go onto the
		// toolbar, and its state goes under ".editor".
		editor = new DailyScheduleEditor(defaultSchedule, schedule);
		editor.getActionList().addToToolBar(toolBar);
		getContentPane().add(editor, BorderLayout.CENTER);

		stateableHolder.registryStateable(editor, ".editor");
	}
}
