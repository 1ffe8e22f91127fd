/*
 * Table cell editor that does its editing through a new RowComponent passed to DefaultCellEditor.
 */
package com.priretec.courier.filterui.editor.components;

import javax.swing.DefaultCellEditor;

public class RowEditComponent extends DefaultCellEditor {
	
	public RowEditComponent() {
		super(new RowComponent());
	}
}
