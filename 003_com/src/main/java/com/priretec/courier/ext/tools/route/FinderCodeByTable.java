/*
 * Collects client codes from one column across every row of a named table in a message's content.
 * Before reading, it confirms through the repository that the table and column are defined for the
 * message's type.
 */
package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashSet;
import java.util.Set;

class FinderCodeByTable implements IFinderCode	{
	
	private String tableName;
	private String columnName;
	
	FinderCodeByTable( String tableName, String columnName )	{
		this.tableName = tableName;
		this.columnName = columnName;
	}
	
	public Set<String> getClientCode( Doc doc ) throws ECheckFailed	{
		Set<String> result = new HashSet<String>();
		// Validation runs first, so a table or column unknown for the message type raises
		// ECheckFailed before any rows are read.
		validate( doc );
		IDocTable table = doc.getContent().getTable( tableName );
		for ( int row = 0; row < table.getRowCount(); row++ )	{
			Object value = table.getValue( row, columnName );
			if ( value != null )	{
				// Each non-null cell is turned into text by its column type; empty strings are
				// skipped and duplicate codes collapse in the set.
				String code = table.getColumnType( columnName ).object2String( value );
				if ( code != null && code.length() > 0 )	{
					result.add( code );
				}
			}
		}
		return result;
	}

	private void validate( Doc doc ) throws ECheckFailed	{
		try	{
			int docTypeID = doc.getType().getDBID();
			int fieldSetID = Repository.getInstance().findContentByName(
					docTypeID, tableName ).getFieldSetID();
			Repository.getInstance().findFieldByName( fieldSetID, columnName );
		}catch (ObjectNotFoundException e)	{
			throw new ECheckFailed(e.getMessage(), e);
		}
	}

}
