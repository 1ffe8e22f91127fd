/*
 * Base style model that returns no style; subclasses override the six-argument getStyle, which the
 * short form also reaches.
 */
package com.priretec.ui.table;

import com.priretec.ui.IStyle;

import javax.swing.table.TableModel;

public class AbstractStyleTableModel implements	IStyleTableModel {
	
	public IStyle getStyle(int row, int column, TableModel model) {
		// Defaults: selected, focused, no error.
		return getStyle(row, column, model, true, true, false);
	}
	
	public IStyle getStyle(int modelRow, int modelColumn, TableModel model, boolean selected, boolean atFocus, boolean withError) {
		return null;
	}
}
