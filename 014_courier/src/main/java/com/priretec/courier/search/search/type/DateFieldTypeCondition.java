/*
 * Builds descriptions and binds parameters for date conditions, choosing the JDBC setter from the
 * field type string, so the same code serves Date, Time and Timestamp fields. Query names come
 * from DATE_TYPE through the base resolveQuery. prepareCondition then binds one value for each
 * EQUALS, SMALLER or GREATER comparator and two for INCLUDE, and it returns the next free index.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Условие для простых дат.
 * 
 */
public class DateFieldTypeCondition extends FieldTypeCondition {
	final FieldTypeQuery DATE_TYPE = new FieldTypeQuery("DateLT", "DateEQ", "DateGT", null);

	public DateFieldTypeCondition() {
		this("Date");
	}

	/**
	 * The type string set here is what putDate compares against Date, Time and Timestamp.
	 */
	public DateFieldTypeCondition(String fieldType) {
		super(fieldType);
	}

	@Override
	protected FieldTypeQuery getFieldTypeQuery() {
		return DATE_TYPE;
	}

	@Override
	public String getDescription(List<IComparator> cList) {
		StringBuilder s = new StringBuilder();

		for (IComparator c : cList) {
			int oper = c.getCondition();
			if (s.length() != 0) {
				s.append(" ");
			}

			Object date;
			// Codes outside these three add no text, but they still add the separating space when
			// text precedes them.
			switch (oper) {
			case IComparator.SMALLER:
				date = c.getSource();
				s.append("меньше ").append(getFormat().format(date));
				break;
			case IComparator.EQUALS:
				date = c.getSource();
				s.append(getFormat().format(date));
				break;
			case IComparator.GREATER:
				date = c.getSource();
				s.append("больше ").append(getFormat().format(date));
				break;
			default:
				break;
			}
		}

		return s.toString();
	}

	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
		int result = index;

		Date date = (Date)c.getSource();
		// EQUALS, SMALLER and GREATER bind one value, INCLUDE binds a start and an end value, and
		// other codes bind nothing. The returned index must follow that count.
		switch (c.getCondition()) {
		case IComparator.EQUALS:
		case IComparator.SMALLER:
		case IComparator.GREATER:
			putDate(stmt, result++, date);
			break;
		case IComparator.INCLUDE:
			result = putBetweenDate(stmt, result, date);
			break;
		default:
		}

		return result;
	}

	protected int putBetweenDate(PreparedStatement stmt, int index, Date date) throws SQLException {
		int result = index;
		putDate(stmt, result++, date);

		// The end bound is the same calendar day with the hour set to 24, which the lenient
		// calendar rolls to midnight of the next day. A value at 10:30 on one day gives a range
		// from that 10:30 to 00:00 of the following day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 24); // 24 часа
		cal.set(Calendar.MINUTE, 0); // 0 минут
		cal.set(Calendar.SECOND, 0); // 0 секунд
		cal.set(Calendar.MILLISECOND, 0); // 0 миллисекунд
		putDate(stmt, result++, cal.getTime());

		return result;
	}

	protected void putDate(PreparedStatement stmt, int index, Date value) throws SQLException {
		// A field type other than these three takes no branch and binds nothing.
		if ("Date".equals(getFieldType())) {
			if (value != null) {
				stmt.setDate(index, new java.sql.Date(value.getTime()));
			} else {
				stmt.setNull(index, Types.TIMESTAMP);
			}
		} else if ("Time".equals(getFieldType())) {
			if (value != null) {
				stmt.setTime(index, new Time(value.getTime()));
			} else {
				stmt.setNull(index, Types.TIME);
			}
		} else if ("Timestamp".equals(getFieldType())) {
			if (value != null) {
				stmt.setTimestamp(index, new Timestamp(value.getTime()));
			} else {
				stmt.setNull(index, Types.TIMESTAMP);
			}
		}
	}

	@Override
	public String getFormatPattern() {
		return "dd.MM.yyyy";
	}

	@Override
	public Format getFormat() {
		// The formatter is created once from getFormatPattern and kept in the inherited format
		// field; its pattern prints day, month and a four-digit year separated by dots.
		if (format == null) {
			format = new SimpleDateFormat(getFormatPattern());
		}
		return format;
	}
}
