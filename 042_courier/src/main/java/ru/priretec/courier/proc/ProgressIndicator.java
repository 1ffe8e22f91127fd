/*
 * Adapts the courier progress interface to an automation execution context with no UI and no
 * cancellation: isCancelled is always false and checkCancelled never throws.
 */
package ru.priretec.courier.proc;

import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IAdvancedProgressIndicator;

import java.awt.Component;

import ru.priretec.courier.auto.server.ExecutionContext;

public class ProgressIndicator implements IAdvancedProgressIndicator {

	int size;
	String info;
	private final ExecutionContext executionContext;

	public ProgressIndicator(ExecutionContext context) {
		this.executionContext = context;
	}

	@Override
	public Component getParentComponent() {
		return null;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void checkCancelled() throws EUserCancelled {}

	@Override
	public void setCancelAction(Runnable action) {}

	/**
	 * A title is published immediately. setProcessedInfo only stores its text until the next
	 * setProgress sends it together with current and size, which stays 0 until setSize is called.
	 */
	@Override
	public void setProcessedTitle(String title) {
		this.info = title;
		executionContext.progress(title);
	}

	@Override
	public void setProcessedInfo(String _info) {
		this.info = _info;
	}

	@Override
	public void setSize(int _size) {
		this.size = _size;
	}

	@Override
	public void setProgress(int current) {
		executionContext.progress(info, current, size);
	}
}
