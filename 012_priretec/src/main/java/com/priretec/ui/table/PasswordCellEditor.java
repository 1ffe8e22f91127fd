package com.priretec.ui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;

/**
 * Edits a password cell in a password field; the value is the typed text.
 */
public class PasswordCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 2436950116596393342L;

	public PasswordCellEditor() {
		super(new JPasswordField());
	}

	@Override
	public Object getCellEditorValue() {
		return new String(((JPasswordField) getComponent()).getPassword());
	}
}
