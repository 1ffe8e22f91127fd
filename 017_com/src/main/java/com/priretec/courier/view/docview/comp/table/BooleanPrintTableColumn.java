/*
 * Print column for boolean values. It takes its arguments from the template, paints cells with a
 * PrintCheckCellRenderer, and hands cell size and styling to that renderer.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.Border;

public class BooleanPrintTableColumn extends PrintTableColumn {
	PrintCheckCellRenderer cell = new PrintCheckCellRenderer();

	public BooleanPrintTableColumn(ColumnViewTemplate t, int index) {
		super(t, index);
		setArguments(t.getArgs());
		super.setCellRenderer(cell);
	}
	
	/**
	 * Replaces the base column class, String, with Boolean.
	 */
	public Class getColumnClass() {
		return Boolean.class;
	}

	public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
		return cell.getCellBounds(table, rowIndex, columnIndex);
	}

	protected void setupCellStyle(Border border, ViewStyle style) {
		setupRenderer(cell, border, style);
	}
}
