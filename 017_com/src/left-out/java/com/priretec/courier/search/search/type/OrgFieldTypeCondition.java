/*
 * Describes and builds an organization condition. Every comparator's source is treated as a
 * DBMSObject whose database id is written straight into the SQL, and the column form does not
 * consult the comparator's condition code.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;
import com.priretec.util.DBMSObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class OrgFieldTypeCondition extends FieldTypeCondition
{
	public OrgFieldTypeCondition()
	{
	}
	public String getDescription( Vector cList )
	{
		// The prefix is written only when there are comparators, and the sources are joined with
		// commas by their string form.
		StringBuffer sb = new StringBuffer(cList.size() == 0 ? "" : "Одна из: ");
		for( Iterator it=cList.iterator();it.hasNext(); )
		{
			IComparator iComparator = (IComparator) it.next();
			sb.append(iComparator.getSource());
			if( it.hasNext() )
			{
				sb.append(", ");
			}
		}
		return sb.toString();
	}
	/**
	 * Binds nothing and returns the index unchanged, since the column form writes ids instead of
	 * placeholders.
	 */
	public int prepareCondition( Vector cList, boolean docFieldsUsed, String fieldName, PreparedStatement stmt, int index ) throws SQLException
	{
		return index;
	}
	protected void appendFieldCondition( StringBuffer sb, Vector cList, String fieldName )
	{
		sb.append(" AND ").append(fieldName);
		// One comparator gives " AND field=7"; more give " AND field IN (7,9) ".
		if( cList.size() == 1 )
		{
			IComparator c = (IComparator)cList.get(0);
			sb.append('=').append(((DBMSObject) c.getSource()).getDBID());
		}
		else
		{

			sb.append(" IN (");
			for( Iterator iter = cList.iterator(); iter.hasNext(); )
			{
				IComparator c = (IComparator) iter.next();
				sb.append(((DBMSObject) c.getSource()).getDBID());
				if( iter.hasNext() )
				{
					sb.append(',');
				}

			}
			sb.append(") ");
		}
	}
}
