package com.priretec.ui.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a password as a row of '*', one for each character; the text itself is never shown.
 */
public class PasswordCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -4524716453620106521L;

	@Override
	public void setValue(Object value) {
		int len = (value == null) ? 0 : value.toString().length();
		char[] stars = new char[len];
		java.util.Arrays.fill(stars, '*');
		setText(new String(stars));
	}
}
