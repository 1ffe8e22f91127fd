/*
 * Status line that also shows a progress bar on its right edge while a total size is set. Its size
 * is the status line's preferred size taken once at construction, so showing the bar does not
 * change the layout. It offers no cancellation: isCancelled is always false and the cancel action
 * is ignored. Unlike ProgressDialog, it does not move calls onto the event dispatch thread itself.
 */
package com.priretec.ui.waitpls;

import com.priretec.ui.EUserCancelled;
import com.priretec.ui.StatusLine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JProgressBar;

public class ProgressLine extends StatusLine implements IProgressIndicator {
	private Dimension preferredSize;
	private JProgressBar progress = new JProgressBar();

	public ProgressLine() {			
		progress.setStringPainted(true);
		progress.setVisible(false);
		add(progress, BorderLayout.EAST);
		// The bar is still hidden here, so the saved size excludes it.
		preferredSize = super.getPreferredSize();
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(preferredSize);
	}

	@Override
	public Component getParentComponent() {
		return this;
	}

	@Override
	public void setProcessedInfo(String info) {
		super.setValue(info);
	}

	@Override
	public void setSize(int size) {
		// A size of 0 hides the bar; any other size restarts it at 0 of that total.
		if (size == 0)
			progress.setVisible(false);
		else {
			progress.setValue(0);
			progress.setMaximum(size);
			progress.setVisible(true);
		}
	}

	@Override
	public void setProgress(int current) {
		progress.setValue(current);
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void checkCancelled() throws EUserCancelled {
	}

	@Override
	public void setCancelAction(Runnable action) {
	}
}
