/*
 * Binds BigInteger search values: each comparator fills exactly one parameter, either its source
 * through setObject or a BIGINT null, and the next index is returned.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Условие для типа поля - BigInteger
 * 
 */
public class BigIntegerFieldTypeCondition extends NumberFieldTypeCondition {
	public BigIntegerFieldTypeCondition(){
		super("BigInteger");
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		Object val = c.getSource();
		if (val != null) {
			stmt.setObject(index, val);
		} else {
			stmt.setNull(index, Types.BIGINT);
		}

		return index + 1;
	}
}
