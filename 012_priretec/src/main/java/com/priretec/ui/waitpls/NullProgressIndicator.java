/*
 * Progress indicator whose every call does nothing: it has no parent component, drops info and
 * progress, and never reports cancellation, so code that needs an IProgressIndicator can run
 * without showing one.
 */
package com.priretec.ui.waitpls;

import com.priretec.ui.EUserCancelled;

import java.awt.Component;

public class NullProgressIndicator implements IProgressIndicator {

	@Override
	public Component getParentComponent() {
		return null;
	}

	@Override
	public void setProcessedInfo(String s) {
	}

	@Override
	public void setSize(int i) {
	}

	@Override
	public void setProgress(int i) {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void checkCancelled() throws EUserCancelled {
	}

	@Override
	public void setCancelAction(Runnable runnable) {
	}

}
