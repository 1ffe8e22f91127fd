/*
 * Runnable that applies one flag to both column reordering and column resizing on a table's
 * header.
 */
package com.priretec.ui.table;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/** 
 * Disables or enables dragging and resizing of table columns
 */
public class DraggingEnabler implements Runnable {
	private boolean enableDragging;
	private final JTable table;

	public DraggingEnabler(JTable table) {
		this.table = table;
	}

	public void setEnableDragging(boolean enableDragging) {
		this.enableDragging = enableDragging;
	}

	public void run() {
		// The header must exist when this runs; the flag starts false, so running it without
		// setEnableDragging locks both.
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(enableDragging);
		header.setResizingAllowed(enableDragging);
	}
}
