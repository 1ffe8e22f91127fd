/*
 * Boolean conditions carry their value in the query name instead of a bound parameter:
 * getQueryName picks BooleanTRUE or BooleanFALSE from the source whatever the condition code, and
 * a null source gives no name, so it is skipped.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Условия поиска для логического типа.
 * 
 */
public class BooleanFieldTypeCondition extends FieldTypeCondition {
	/**
	 * The slots are all null because getQueryName is overridden, but the object must exist, since
	 * the base resolveQuery throws when getFieldTypeQuery returns null.
	 */
	final FieldTypeQuery BOOLEAN_TYPE = new FieldTypeQuery(null, null, null, null);

	public BooleanFieldTypeCondition() {
		super("Boolean");
	}

	@Override
	protected FieldTypeQuery getFieldTypeQuery() {
		return BOOLEAN_TYPE;
	}

	@Override
	protected String getQueryName(FieldTypeQuery fieldTypeQuery, IComparator c) {
		Boolean src = (Boolean)c.getSource();
		if (src != null) {
			return src ? "BooleanTRUE" : "BooleanFALSE";
		}
		return null;
	}

	@Override
	public String getDescription(List<IComparator> cList) {
		String s = "";

		// Для Boolean 1 элемент
		IComparator c = cList.get(0);
		int oper = c.getCondition();
		Boolean src = (Boolean)c.getSource();

		switch (oper) {
		case IComparator.EQUALS:
			if (Boolean.TRUE.equals(src)) {
				s = "да";
			} else if (src != null) {
				s = "нет";
			}
			break;
		default:
			break;
		}
		return s;
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		// No parameter is consumed, so the index comes back unchanged.
		return index;
	}
}
