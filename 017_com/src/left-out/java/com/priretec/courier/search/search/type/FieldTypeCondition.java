/*
 * Builds the SQL fragment that restricts a search by one field, turning each comparator of a list
 * into an " AND " clause that ends in a "?" placeholder. The fragment either tests a column
 * directly or wraps all tests in an EXISTS subquery on DocField rows matched by name. Subclasses
 * supply a text description and prepareCondition, which must bind values in the same order the
 * placeholders were written. They may also override the protected append steps to change the
 * operand or the value.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class FieldTypeCondition
{
	protected void appendEQCondition( StringBuffer sb, IComparator c )
	{
		// condition codes: -1 less, 0 and 3 equal, 1 greater, 2 and 4 pattern match
		switch( c.getCondition() )
		{
		case 0 :
		case 3 :
				sb.append('=');
				break;
		case 1 :
				sb.append('>');
				break;
		case 2 :
				sb.append(" LIKE ");
				break;
		case -1 :
				sb.append('<');
				break;
		case 4 :
				sb.append(" LIKE ");
				break;
		}
		appendSearchValue( sb, c );
	}
	protected void appendSearchValue( StringBuffer sb, IComparator c )
	{
		sb.append( '?' );
	}
	protected void appendDocFieldCondition( StringBuffer sb, IComparator c )
	{
		sb.append("DocField.ValueData");
		appendEQCondition( sb, c );
	}
	/**
	 * The name placeholder comes first, then one per comparator, so greater and less give "...
	 * DocField.Name=? AND DocField.ValueData>? AND DocField.ValueData<?)" with three parameters to
	 * bind. Each comparator goes through the protected overload, so a subclass override of it
	 * changes the operand here.
	 */
	private void appendDocFieldCondition( StringBuffer sb, Vector cList )
	{
		sb.append(" AND EXISTS (SELECT ValueData FROM DocField WHERE DocField.Doc=Doc.ID AND DocField.Name=?");
		for( Enumeration e = cList.elements(); e.hasMoreElements(); )
		{
			IComparator c = (IComparator) e.nextElement();
			sb.append(" AND ");
			appendDocFieldCondition( sb, c );
		}
		sb.append(')');
	}
	private void appendFieldCondition( StringBuffer sb, String fieldName, IComparator c )
	{
		sb.append(fieldName);
		appendEQCondition( sb, c );
	}
	/**
	 * An empty list yields an empty fragment.
	 */
	protected void appendFieldCondition( StringBuffer sb, Vector cList, String fieldName )
	{
		for( Enumeration e = cList.elements(); e.hasMoreElements(); )
		{
			IComparator c = (IComparator) e.nextElement();
			sb.append(" AND ");
			appendFieldCondition( sb, fieldName, c );
		}
	}
	public String getSelectCondition( Vector cList, boolean docFieldsUsed, String fieldName )
	{
		StringBuffer sb = new StringBuffer();
		if( docFieldsUsed )
		{
			appendDocFieldCondition( sb, cList );
		}
		else
		{
			appendFieldCondition( sb, cList, fieldName );
		}
		return sb.toString();
	}
	public abstract String getDescription( Vector cList );
	public abstract int prepareCondition( Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index ) throws SQLException ;
	/**
	 * Equality and the hash depend only on the runtime class, so any two instances of the same
	 * subclass count as equal.
	 */
	public boolean equals( Object object )
	{
		boolean result = object != null && this.getClass() == object.getClass();
		return result;
	}
	public int hashCode()
	{
		int result = this.getClass().getName().hashCode();
		return result;
	}
}
