/*
 * Forwards task errors to the automation execution context as progress lines prefixed with
 * "ОШИБКА: ". Each error is also logged at severe level with its cause.
 */
package ru.priretec.courier.proc;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.process.DocProcessResult;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.server.ExecutionContext;

public class ProcessListener implements IProcessListener {

	static final Log logger = Log.getLogger(ProcessListener.class.getName());

	private ExecutionContext executionContext;

	public ProcessListener(ExecutionContext context) {
		this.executionContext = context;
	}

	@Override
	public void registerTaskError(DocProcessResult result) {
		executionContext.progress("ОШИБКА: " + result.getResume());
		logger.severe("ОШИБКА: " + result.getResume(), result.getFailCause());
	}

	/**
	 * ex may be null. Its message is appended to the progress line only when present, while the
	 * log always receives ex.
	 */
	@Override
	public void registerTaskError(String message, Exception ex) {
		if (ex != null)
			executionContext.progress("ОШИБКА: " + message + ": " + ex.getMessage());
		else
			executionContext.progress("ОШИБКА: " + message);
		logger.severe("ОШИБКА: " + message, ex);
	}

}
