package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.EditedDailySchedule;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * @see EditedDailyScheduleEditor
 * @see EditedDailySchedule
 */
public class EditedDailyScheduleEditorJDialog extends ToolBarOKCancelJDialog
{
	private static final long	serialVersionUID	= 5737273974816094652L;

	/**
	 * Редактор повестки дня
	 */
	private EditedDailyScheduleEditor	editor;

	/**
	 * @param parent
	 *           : parent
	 * @param title
	 *           : title
	 * @param helpID
	 *           : helpID
	 * @param hb
	 *           : helpBroker
	 * @param defaultSchedule
	 *           : повестка дня по умолчанию
	 * @param schedule
	 *           : редактируемая повестка дня
	 * @see ToolBarOKCancelJDialog#ToolBarOKCancelJDialog(Window, String, String,
	 *      HelpBroker)
	 */
	public EditedDailyScheduleEditorJDialog(Window parent, String title, String helpID, HelpBroker hb,
			DailySchedule defaultSchedule, EditedDailySchedule schedule)
	{
		super(parent, title, helpID, hb);
		initialize(defaultSchedule, schedule);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);

		editor.setEnabled(b);
	}

	/**
	 * @return {@link EditedDailyScheduleEditor}
	 */
	public EditedDailyScheduleEditor getEditor()
	{
		return editor;
	}

	/**
	 * @see ToolBarOKCancelJDialog#close(int)
	 */
	@Override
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
	 *           : повестка дня по умолчанию
	 * @param schedule
	 *           : редактируемая повестка дня
	 */
	private void initialize(DailySchedule defaultSchedule, EditedDailySchedule schedule)
	{
		// Runs after super, so toolBar and stateableHolder exist. The editor's actions go onto the
		// toolbar, and its state goes under ".editor".
		editor = new EditedDailyScheduleEditor(defaultSchedule, schedule);
		editor.getActionList().addToToolBar(toolBar);
		getContentPane().add(editor, BorderLayout.CENTER);

		stateableHolder.registryStateable(editor, ".editor");
	}
}
