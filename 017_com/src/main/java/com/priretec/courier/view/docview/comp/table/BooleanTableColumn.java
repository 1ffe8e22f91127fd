/*
 * Editable on-screen boolean column. One BooleanCell serves as both editor and renderer, and
 * arguments come from the template. Styling is applied to the cell's rendering check box through
 * getEditor.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.border.Border;

public class BooleanTableColumn extends StyledTableColumn {
	BooleanCell cell = new BooleanCell();

	public BooleanTableColumn(ColumnViewTemplate t, int index) {
		super(t, index);
		setArguments(t.getArgs());
		super.setCellEditor(cell);
		super.setCellRenderer(cell);
	}
	
	public Class getColumnClass() {
		return Boolean.class;
	}

	protected void setupCellStyle(Border border, ViewStyle style) {
		setupRenderer(cell.getEditor(), border, style);
	}
}
