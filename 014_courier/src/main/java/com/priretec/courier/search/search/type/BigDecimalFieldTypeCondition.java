/*
 * Describes and binds BigDecimal search values for the inherited number-condition logic:
 * getDescription joins one phrase per comparator with single spaces, and prepareCondition binds
 * one NUMERIC parameter per comparator.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Условие для типа поля - BigDecimal
 * 
 */
public class BigDecimalFieldTypeCondition extends NumberFieldTypeCondition
{
	public BigDecimalFieldTypeCondition()
	{
		super("BigDecimal");
	}

	@Override
	public String getDescription(List<IComparator> comparatorsList)
	{
		StringBuffer description = new StringBuffer();
		for (IComparator comparator : comparatorsList)
		{
			// Only GREATER and SMALLER get a word prefix; any other code, such as EQUALS, shows
			// just the number.
			int operation = comparator.getCondition();
			if (description.length() != 0)
			{
				description.append(' ');
			}
			switch (operation)
			{
				case IComparator.GREATER:
				{
					description.append("больше ");
					break;
				}
				case IComparator.SMALLER:
				{
					description.append("меньше ");
					break;
				}
			}
			BigDecimal bigDecimalSource = (BigDecimal) comparator.getSource();
			// The value is rounded half-up to two places before formatting, so 12.345 becomes
			// 12.35 and 7 becomes 7.00; the result then goes through getFormat().
			Object numberToFormat = bigDecimalSource.setScale(2, BigDecimal.ROUND_HALF_UP);
			description.append(getFormat().format(numberToFormat));
		}

		return description.toString();
	}

	// TODO: Реализовать нормальное условие поиска по диапазону для десятичных количеств
	@Override
	protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException
	{
		Object val = c.getSource();
		if (val != null)
		{
			stmt.setBigDecimal(index, (BigDecimal)val);
		} else
		{
			stmt.setNull(index, Types.NUMERIC);
		}

		// A null source still fills its placeholder, so the next index is always one past this
		// one.
		return index + 1;
	}
}
