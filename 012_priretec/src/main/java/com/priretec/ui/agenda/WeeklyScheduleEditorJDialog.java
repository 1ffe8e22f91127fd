/*
 * Hosts a WeeklyScheduleEditor in a dialog with OK and Cancel. The editor fills the centre, its
 * actions are added to the dialog's toolbar, and its state is registered with the dialog's
 * stateable holder under ".editor". Callers read the edited copy through
 * getEditor().getSchedule().
 */
package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.WeeklySchedule;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.help.HelpBroker;

public class WeeklyScheduleEditorJDialog extends ToolBarOKCancelJDialog {

	private static final long serialVersionUID = -1421263838497365475L;

	private WeeklyScheduleEditor editor;

	public WeeklyScheduleEditorJDialog(Window parent, String title, String helpID, HelpBroker hb, WeeklySchedule defaultSchedule,
																		 WeeklySchedule schedule) {
		super(parent, title, helpID, hb);
		initialize(defaultSchedule, schedule);
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The editor is disabled along with the dialog.
		editor.setEnabled(b);
	}

	public WeeklyScheduleEditor getEditor() {
		return editor;
	}

	private void initialize(WeeklySchedule defaultSchedule, WeeklySchedule schedule) {
		editor = new WeeklyScheduleEditor(defaultSchedule, schedule);
		editor.getActionList().addToToolBar(toolBar);
		getContentPane().add(editor, BorderLayout.CENTER);
		stateableHolder.registryStateable(editor, ".editor");
	}
}
