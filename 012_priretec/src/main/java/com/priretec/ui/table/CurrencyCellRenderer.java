/*
 * Right-aligned renderer that shows numbers with thousands grouping and two decimals.
 */
package com.priretec.ui.table;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Ячейка рендерер для отображения значения валюты.
 * Работает с двойной точностью.
 *
 */
public class CurrencyCellRenderer extends DefaultTableCellRenderer {
	private NumberFormat formatter;

	public CurrencyCellRenderer() {
		super();
		formatter = new DecimalFormat("#,##0.00");
		setHorizontalAlignment(RIGHT);
	}
	
	public void setValue(Object value) {
		// Null shows blank. For example, 1234.5 gives 1,234.50, with separators from the default
		// locale.
		setText((value == null)?"":formatter.format(((Number)value).doubleValue()));
	}
}
