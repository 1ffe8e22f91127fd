package com.priretec.ui.agenda;

import com.priretec.ui.agenda.model.TimeInterval;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

/**
 * Time interval set Editor dialog.
 */
public class TimeIntervalsEditorJDialog extends ToolBarOKCancelJDialog {

	private static final long serialVersionUID = -1719546010092763529L;

	private TimeIntervalsEditor editor;

	/**
	 * Constructor of TimeIntervalsEditorJDialog.
	 * 
	 * @param parent
	 *            Parent object.
	 * @param title
	 *            Dialog title.
	 * @param intervals
	 *            List of time intervals.
	 */
	public TimeIntervalsEditorJDialog(
			Window parent,
			String title,
			String helpID,
			HelpBroker hb,
			List<TimeInterval> intervals) {
		super(parent, title, helpID, hb);
		initialize(intervals);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		editor.setEnabled(b);
	}

	/**
	 * Return Time interval set editor.
	 * 
	 * @return Time interval set editor.
	 */
	public TimeIntervalsEditor getEditor() {
		return editor;
	}

	protected void close(int retStatus) {
		// Commits an open cell edit first, so the typed value is included in the check below.
		editor.stopEditing();
		// Status 0 closes without checking. Any other status closes only when every interval is
		// valid; otherwise the dialog stays open after the error message.
		if (retStatus == RET_CANCEL) {
			super.close(retStatus);
		} else {
			// verify correct time intervals
			if (editor.verifyIntervals()) {
				super.close(retStatus);
			}
		}
	}

	private void initialize(List<TimeInterval> intervals) {
		editor = new TimeIntervalsEditor(intervals);
		// Puts the editor's actions on the toolbar created in dialogInit.
		editor.getActionList().addToToolBar(toolBar);

		getContentPane().add(editor, BorderLayout.CENTER);

		// The editor's table stores its state under the part it receives plus ".table".
		stateableHolder.registryStateable(editor, ".editor"); //$NON-NLS-1$
	}
}
