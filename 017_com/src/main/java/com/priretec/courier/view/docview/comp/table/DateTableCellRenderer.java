/*
 * Renders date cells as text and repeats the shown text as the tooltip. Date values are formatted
 * with a pattern that defaults to dd.MM.yyyy and that setPattern can replace.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;

public class DateTableCellRenderer extends StringTableCellRenderer {
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected,
												   boolean hasFocus,
												   int row,
												   int column) {
		String val = "";
		if(value != null) {
			if(value instanceof Date) {
				val = format.format((Date)value);
			} else {
				val = value.toString();
			}
		}
		Component renderer = super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
		((JComponent)renderer).setToolTipText(val);
		return renderer;
	}

	public void setPattern(String pattern) {
		// A null or invalid pattern throws inside the try, and the previous format stays in use.
		try {
			SimpleDateFormat newFormat = new SimpleDateFormat(pattern);
			format = newFormat;
		} catch (Exception e) {}
	}
}
