/*
 * Places an EditedDailySchedulesEditor in the centre of a toolbar OK/Cancel dialog, puts the
 * editor's actions into the toolbar and registers the editor's state under ".editor". Closing with
 * any status other than cancel runs verifySchedules, and on failure the error is shown and the
 * dialog stays open.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.EditedDailySchedule;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

/**
 * Dialog wrapping an EditedDailySchedulesEditor, with its actions placed in the toolbar.
 */
public class EditedDailySchedulesEditorJDialog extends ToolBarOKCancelJDialog
{
	private static final long serialVersionUID = -2712436150966958410L;

	private EditedDailySchedulesEditor editor;

	public EditedDailySchedulesEditorJDialog( Window parent, String title, String helpID, HelpBroker helpBroker,
			DailySchedule defaultSchedule, List<EditedDailySchedule> schedules )
	{
		super( parent, title, helpID, helpBroker );
		editor = new EditedDailySchedulesEditor( defaultSchedule, schedules );
		// toolBar comes from ToolBarOKCancelJDialog.
		editor.getActionList().addToToolBar( toolBar );
		getContentPane().add( editor, BorderLayout.CENTER );
		stateableHolder.registryStateable( editor, ".editor" );
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Passes the state on so the table and actions follow the dialog.
		editor.setEnabled(enabled);
	}

	public EditedDailySchedulesEditor getEditor() {
		return editor;
	}

	@Override
	protected void close(int retStatus)
	{
		// Status 0 closes without checks; otherwise the days must verify.
		if (retStatus == RET_CANCEL || editor.verifySchedules())
			super.close(retStatus);
	}
}
