/*
 * Print column for money amounts. setArguments turns the template's argument set into a
 * DecimalFormat, and the text renderer calls back into formatString to reformat each cell through
 * it. format stays null until setArguments runs. Styling and cell bounds go to the renderer.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JTable;
import javax.swing.border.Border;

public class CurrencyPrintTableColumn extends PrintTableColumn implements IFormater {
	private TextCellRenderer renderer = new TextCellRenderer();
	private DecimalFormat format;

	public CurrencyPrintTableColumn(ColumnViewTemplate t, int index) {
		super(t, index);
		setArguments(t.getArgs());
		renderer.setFormater(this);
		renderer.setParent(this);
		super.setCellRenderer(renderer);
	}

	public DecimalFormat getFormat() { return format; }

	public String formatString(String text) {
		// Blank or unparseable text is returned as given; other text is parsed and printed again.
		// For example, 1234.5 with two fraction digits, group size 3 and separators '.' and ','
		// prints as 1,234.50.
		if(text != null && text.trim().length() > 0) {
			try {
				Number num = format.parse(text.trim());
				text = format.format(num);
			} catch (Exception ignore) {
			}
		}
		return text;
	}

	public void setArguments(ArgumentSet as) {
		int groupSize = as.groupLen();
		char groupSeparator = as.groupDivisor();
		char decSeparator = as.fractionDivisor();
		boolean allowNeg = as.allowNegative();
		int fraction = as.fractionSize();
		int length = as.getLen();

		format = (DecimalFormat)DecimalFormat.getNumberInstance();
		// One place is kept for the decimal separator. Length 10 with 2 fraction digits leaves 7
		// integer places, or 6 when negatives take one more place for the sign below.
		int ilen = length - fraction - 1;
		if(ilen <= 0) throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
		// With 2 fraction digits the pattern is #,##0.00, or #,##0.00;-#,##0.00 when negatives are
		// allowed. With 0 digits it ends in a bare point, which the call below hides.
		String s = "#,##0.";
		for(int i = 0; i < fraction; i++)
			s = new StringBuffer().append(s).append("0").toString();

		if(allowNeg) {
			if(--ilen <= 0) throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
			s = new StringBuffer().append(s).append(";-#,##0.").toString();
			for(int i = 0; i < fraction; i++)
				s = new StringBuffer().append(s).append("0").toString();			
		}
		format.applyPattern(s);
		format.setDecimalSeparatorAlwaysShown(false);

		// A group size of 0 turns grouping off instead of setting a group of zero.
		if(groupSize != 0)
			format.setGroupingSize(groupSize);
		else
			format.setGroupingUsed(false);
		// The symbols must be written back because the getter returns a copy.
		DecimalFormatSymbols dfc = format.getDecimalFormatSymbols();
		dfc.setDecimalSeparator(decSeparator);
		dfc.setGroupingSeparator(groupSeparator);
		format.setDecimalFormatSymbols(dfc);
	}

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
}
