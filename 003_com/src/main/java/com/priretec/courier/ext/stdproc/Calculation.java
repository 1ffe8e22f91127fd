/*
 * Adds decimal values from a table column, rounding half up and returning the total as a string. A
 * name of the form "Table.Column" sums every row of that column, while a plain name returns the
 * field's value unchanged.
 */
package com.priretec.courier.ext.stdproc;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;

import java.math.BigDecimal;

public class Calculation {

	/**
	 * Scale of getZero, which also seeds every sum. Parsed values are always rounded to 2 places.
	 */
	int scale;

	public Calculation() {
		scale = 2;
	}

	public Calculation(int scale) {
		this.scale = scale;
	}

	public BigDecimal getZero() {
		BigDecimal zero = new BigDecimal(0);
		zero = zero.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return zero;
	}

	public BigDecimal getSum(Object obj) {
		BigDecimal value;
		try {
			// A comma is read as the decimal point, so "12,345" gives 12.35. Unparsable text, or a
			// null obj, counts as zero.
			value = new BigDecimal(obj.toString().replace(',', '.'));
			value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (Exception e) {
			value = getZero();
		}
		return value;
	}

	public String calcSum(DocContent dc, String fieldName) {
		if (fieldName == null) {
			return "";
		}
		// Text before the first dot is the table or field name and the rest is the column. For
		// example, "T.C" sums column C of table T.
		int point = fieldName.indexOf('.');
		String field = point >= 0 ? fieldName.substring(0, point) : fieldName;
		String column = point >= 0 ? fieldName.substring(point + 1) : null;
		if (column == null) {
			DocField df = dc.getField(field);
			return df.getValue();
		}
		IDocTable table = dc.getTable(field);
		return calcSum(table, column, 0, table.getRowCount() - 1);
	}

	public String calcSum(IDocTable table, String column, int first, int last) {
		BigDecimal itog = getZero();
		if (column != null) {
			// Bounds may come in either order. For an empty table, 0 and -1 swap to -1 and 0, the
			// negative lower bound skips the loop, and the result is zero.
			if (first > last) {
				int i = first;
				first = last;
				last = i;
			}
			if (first >= 0) {
				for (int i = first; i <= last; i++) {
					itog = itog.add(getSum(table.getValue(i, column)));
				}
			}
		}
		return itog.toString();
	}

}
