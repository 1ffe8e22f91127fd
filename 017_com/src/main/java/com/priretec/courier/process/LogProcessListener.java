/*
 * Logs each reported task error as a warning on the logger named by the process name and keeps no
 * record, so callers always see no errors and no failed results.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.IProcessListener;

import java.util.Collections;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * responsible for:
 * <ul>
 * <li>writing all occured errors to the log
 * </ul>
 */
public class LogProcessListener implements IProcessListener {

	
	/**
	 * Selects the logger for every warning and is fixed at construction.
	 */
	private final String processName;

	public LogProcessListener(String processName) {
		this.processName = processName;
	}

	public boolean hasErrors() {
		return false;
	}

	public List<ProcessResult> getFailedResults() {
		return Collections.<ProcessResult>emptyList();
	}

	@Override
	public void registerTaskError(DocProcessResult result) {
		// A null cause falls back to the warning that takes only the message.
		if(result.getFailCause() != null) {
			Log.getLogger(processName).warning(result.getResume(), result.getFailCause());
		} else {
			Log.getLogger(processName).warning(result.getResume());
		}
	}

	@Override
	public void registerTaskError(String message, Exception ex) {
		Log.getLogger(processName).warning(message, ex);
	}
}
