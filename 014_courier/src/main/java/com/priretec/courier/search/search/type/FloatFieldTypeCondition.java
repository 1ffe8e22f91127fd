/*
 * Binds Float search values: each comparator fills one parameter, either through setFloat or as a
 * FLOAT null, and the returned index is always one further.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Условие для типа поля -Float
 * 
 */
public class FloatFieldTypeCondition extends NumberFieldTypeCondition {
	public FloatFieldTypeCondition(){
		super("Float");
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		Object val = c.getSource();
		if (val != null)
			stmt.setFloat(index, (Float)val);
		else
			stmt.setNull(index, Types.FLOAT);

		return index + 1;
	}
}
