package com.priretec.ui.table;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an Icon value centred in the cell, with no text.
 */
public class IconCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 6216946233939419582L;

	public IconCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public void setValue(Object value) {
		setIcon((value instanceof Icon) ? (Icon) value : null);
		setText("");
	}
}
