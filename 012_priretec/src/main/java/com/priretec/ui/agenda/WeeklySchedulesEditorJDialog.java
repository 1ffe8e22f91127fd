/*
 * Puts a WeeklySchedulesEditor into a toolbar OK/Cancel dialog, adds the editor's actions to the
 * toolbar and registers the editor's state under ".editor". Cancel always closes the dialog. OK
 * closes it only when verifySchedules finds no duplicate schedule.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.WeeklySchedule;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

public class WeeklySchedulesEditorJDialog extends ToolBarOKCancelJDialog
{
	private static final long serialVersionUID = 3856454753016258798L;
	
	private WeeklySchedulesEditor editor;

	public WeeklySchedulesEditorJDialog( Window parent, String title, String helpID, HelpBroker helpBroker, WeeklySchedule defaultSchedule, List<WeeklySchedule> schedules )
	{
		super(parent, title, helpID, helpBroker );
		initialize( defaultSchedule, schedules );
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Passes the enabled flag down so the editor's table and actions follow the dialog.
		editor.setEnabled(enabled);
	}
	
	public WeeklySchedulesEditor getEditor() {
		return editor;
	}
	
	@Override
	protected void close(int retStatus)
	{
		// When verification fails, the error has already been shown and the dialog stays open for
		// correction.
		if (retStatus == RET_CANCEL)
			super.close(retStatus);
		//verify schedules
		else if( editor.verifySchedules() )
			super.close(retStatus);
	}
	
	private void initialize(WeeklySchedule defaultSchedule, List<WeeklySchedule> schedules) 
	{
		//create editor
		editor = new WeeklySchedulesEditor(defaultSchedule, schedules);
		editor.getActionList().addToToolBar(toolBar);
		getContentPane().add( editor, BorderLayout.CENTER);
		//add to stateable holder
		stateableHolder.registryStateable( editor, ".editor" );
	}
}
