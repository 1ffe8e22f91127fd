/*
 * Binds Double search values, one parameter per comparator, using a DOUBLE null when the source is
 * absent; the description comes from the inherited number condition.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Условие для типа поля - Double
 *
 */
public class DoubleFieldTypeCondition extends NumberFieldTypeCondition {

	public DoubleFieldTypeCondition() {
		super("Double");
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		Object val = c.getSource();
		if (val != null)
			stmt.setDouble(index, (Double)val);
		else
			stmt.setNull(index, Types.DOUBLE);

		return index + 1;
	}
}
