package com.priretec.ui.waitpls;

import com.priretec.ui.EUserCancelled;

import java.awt.Component;

/**
 * What long-running work uses to report progress and to poll for cancel. Implementations may
 * ignore any of the calls, so work must not rely on them.
 */
public interface IProgressIndicator {
	/**
	 * Get parent component
	 * 
	 * @return parent component
	 */
	public Component getParentComponent();

	/**
	 * Set processed info
	 * 
	 * @param info
	 */
	public void setProcessedInfo(String info);

	/**
	 * Set total size
	 * 
	 * @param size
	 */
	public void setSize(int size);

	/**
	 * Set current progress
	 * 
	 * @param current
	 */
	public void setProgress(int current);

	/**
	 * if user cancel, and application must break routine
	 * 
	 * @return true if cancelled
	 */
	public boolean isCancelled();

	/**
	 * Throws if the user has cancelled the operation
	 * 
	 * @throws EUserCancelled
	 */
	public void checkCancelled() throws EUserCancelled;

	/**
	 * Set action on user cancel
	 * 
	 * @param action
	 */
	public void setCancelAction(Runnable action);
}
