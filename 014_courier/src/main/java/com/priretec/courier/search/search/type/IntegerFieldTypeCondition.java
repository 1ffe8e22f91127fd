/*
 * Integer conditions pair the IntLT, IntEQ, IntGT and IntBETWEEN query names with one bound int
 * per comparator, and they format values as whole numbers.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Условие для типа поля - Integer
 * 
 */
public class IntegerFieldTypeCondition extends NumberFieldTypeCondition {
	final FieldTypeQuery INTEGER_TYPE = new FieldTypeQuery("IntLT", "IntEQ", "IntGT", "IntBETWEEN");

	public IntegerFieldTypeCondition() {
		super("Integer");
	}

	@Override
	protected FieldTypeQuery getFieldTypeQuery() {
		return INTEGER_TYPE;
	}

	@Override
	public String getFormatPattern() {
		return "0";
	}

	@Override
	public Format getFormat() {
		// The DecimalFormat is built once and cached in the inherited format field. Pattern 0
		// prints no grouping and no fraction, so 12345 prints as 12345, and 2.5 prints as 2 under
		// its default half-even rounding.
		if (format == null) {
			format = new DecimalFormat(getFormatPattern());
		}
		return format;
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		Object val = c.getSource();
		if (val != null) {
			stmt.setInt(index, (Integer)val);
		} else {
			stmt.setNull(index, Types.INTEGER);
		}

		return index + 1;
	}
}
