/*
 * Supplies the number-specific parts of a field condition: a readable description of the
 * comparators and the parameter binding. In the DocField form it compares the stored text through
 * VAL(...).
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

public class NumberFieldTypeCondition extends FieldTypeCondition
{
	public NumberFieldTypeCondition()
	{
	}
	public String getDescription( Vector comparatorsList )
	{
		StringBuffer description = new StringBuffer();
		DecimalFormat decimalFormat = new DecimalFormat( "#,##0.##" );
		for( Enumeration enumeration = comparatorsList.elements(); enumeration.hasMoreElements();)
		{
			IComparator comparator = (IComparator)enumeration.nextElement();
			int operation = comparator.getCondition();
			Object numberToFormat = comparator.getSource();
			// BigDecimal values are rounded half-up to two places first, so 2.345 becomes 2.35
			// before the "#,##0.##" pattern formats it.
			if( numberToFormat instanceof BigDecimal )
			{
				BigDecimal bigDecimalSource = (BigDecimal)numberToFormat;
				numberToFormat = bigDecimalSource.setScale( 2, BigDecimal.ROUND_HALF_UP );
			}
			// Entries are joined by single spaces.
			if( description.length() != 0 )
			{
				description.append(' ');
			}
			// condition codes: -1 less, 1 greater; others need no prefix
			switch( operation )
			{
				case 1:
				{
					description.append( "больше " );
					break;
				}
				case -1:
				{
					description.append("меньше " );
					break;
				}
			}

			description.append(decimalFormat.format(numberToFormat));
		}

		String result = description.toString();
		return result;
	}
	protected void appendDocFieldCondition( StringBuffer sb, IComparator c )
	{
		sb.append("VAL(DocField.ValueData)");
		appendEQCondition( sb, c );
	}
	public int prepareCondition( Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index ) throws SQLException
	{
		// Parameters are bound in placeholder order: first the field name for DocField.Name, then
		// each comparator's value. Starting at index 3 with two comparators in DocField form fills
		// 3, 4 and 5 and returns 6, the next free index.
		if( docFieldsUsed )
		{
			stmt.setString( index++, fieldName );
		}
		for( Enumeration e = cList.elements(); e.hasMoreElements(); )
		{
			IComparator c = (IComparator) e.nextElement();
			Object numb = c.getSource();
			stmt.setObject( index++, numb );
		}
		return index;
	}

}
