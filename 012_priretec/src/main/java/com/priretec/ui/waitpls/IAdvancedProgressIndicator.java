/*
 * Progress indicator that can also be given a title for the item being processed.
 */
package com.priretec.ui.waitpls;

public interface IAdvancedProgressIndicator extends IProgressIndicator {
	public void setProcessedTitle(String title);
}
