/*
 * Task that gets a progress indicator to report to and may throw any Throwable.
 */
package com.priretec.ui.waitpls;

public interface IPIRunnable {
	void run(IProgressIndicator pi) throws Throwable;
}
