/*
 * Print column for dates. When the argument set names an OutMask, the text renderer reformats each
 * cell through DateFormater: the text is parsed with TextTools.parseDate and printed with that
 * mask.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;
import com.priretec.ui.TextTools;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.border.Border;

public class DatePrintTableColumn extends PrintTableColumn {
	TextCellRenderer renderer = new TextCellRenderer();

	public DatePrintTableColumn(ColumnViewTemplate t, int index) {
		super(t, index);
		setArguments(t.getArgs());
		renderer.setParent(this);
		super.setCellRenderer(renderer);
	}

	/**
	 * Overrides the base setter and runs from the constructor. Without an OutMask the renderer
	 * gets no formatter, but the view size is applied either way.
	 */
	public void setArguments(ArgumentSet as) {
		String mask = as.getMask("OutMask");
		if(mask != null) renderer.setFormater(new DateFormater(mask));
		renderer.setTextSize(as.getViewSize());
	}

	/**
	 * The border is always set; font styling and alignment are applied only when a style is given.
	 */
	protected void setupCellStyle(Border border, ViewStyle style) {
		if(style != null) style.applyStyle(renderer);
		renderer.setBorder(border);
		if(style != null) {
			renderer.setAlignmentX(style.getAlignmentX());
			renderer.setHorizontalAlignment(style.getAlignmentX());
			renderer.setAlignmentY(style.getAlignmentY());
			renderer.setVerticalAlignment(style.getAlignmentY());
		}
	}

	public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
		return renderer.getCellBounds(table, rowIndex, columnIndex);
	}

	class DateFormater implements IFormater {
		SimpleDateFormat sdf = null;
		public DateFormater(String pattern) {
			sdf = new SimpleDateFormat(pattern);
		}

		/**
		 * Text that fails to parse or format is returned unchanged, so bad values still print.
		 */
		public String formatString(String text) {
			try {
				Date date = TextTools.parseDate(text);
				return sdf.format(date);
			} catch (Exception ed) { 
				return text;
			}
		}
	}
}
