/*
 * Builds a display component for a process result. A DocCheckResult becomes an error list view,
 * and any other result becomes a text area holding its resume.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.process.DocCheckResult;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.basic.ui.ErrorListView;

import javax.swing.JComponent;
import javax.swing.JTextArea;

class ResultViewManager {
	public JComponent createView(ProcessResult processResult) {
		return processResult instanceof DocCheckResult ?
				    createViewByCheck((DocCheckResult) processResult):
				    createView(processResult.getResume()); 
	}
	
	private JComponent createViewByCheck(DocCheckResult checkResult) {
		ErrorListView view = new ErrorListView();
		// Errors are added before warnings, so they appear first in the view.
		view.addErrors(checkResult.getErrorList());
		view.addErrors(checkResult.getWarningList());
		return view;
	}
	
	public JComponent createView(String message) {
		JTextArea view = new JTextArea(message);
		// Read-only, so the message can be viewed and selected but not edited.
		view.setEditable(false);
		return view;		
	}
}
