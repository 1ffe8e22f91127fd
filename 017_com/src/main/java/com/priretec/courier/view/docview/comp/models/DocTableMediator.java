/*
 * Adapts an IDocTable to a TypedTableModel. Each column index maps to a doc-table column name, and
 * per-column info converts values between the table and the view in both directions. When the
 * table is an AbstractTable, this model registers as its filter listener. It then turns row events
 * into Swing table events at filtered row indexes and ignores rows outside the filter. setDocTable
 * drives this sequence and also sets the maybeMaster and maybeSlave flags from the repository's
 * key constraints; separate helpers switch editability of key columns.
 */
package com.priretec.courier.view.docview.comp.models;

import com.priretec.courier.doc.model.ConstraintForeignKey;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.AbstractTable;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableListener;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.ui.table.TypedTableModel;

public class DocTableMediator extends TypedTableModel implements ITableListener
{
public DocTableMediator()
	{
	super( 0 );
	data = null;
	}

/**
 * Reads by column name at rowIndex, then converts the raw value through the column's info. Throws
 * if no table is set.
 */
public Object getValueAt(int rowIndex, int columnIndex)
	{
	checkDocTable();
	String columnName = getColumnID( columnIndex );
	Object tableValue = getDocTable().getValue( rowIndex, columnName );
	return getInfoFor( columnIndex ).getValue( tableValue );
	}

public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	checkDocTable();
	String columnName = getColumnID( columnIndex );
	// Converts in the opposite direction of getValueAt before writing to the doc table.
	Object tableValue = getInfoFor( columnIndex ).getTableValue( value );
	getDocTable().setValue( tableValue, rowIndex, columnName );
	}

public int getRowCount()
	{
    // Reports 0 rows while no table is set, so the view can be shown before setDocTable.
    return getDocTable() != null ? getDocTable().getRowCount() : 0;
	}

public IDocTable getDocTable()
	{
	return docTable;
	}

/**
 * Order matters. The listener is removed while the field still holds the old table. The maybe
 * flags are computed only for the first table assigned. Subclasses adjust through initTableModel
 * before the listener is attached and the view refreshed.
 */
public void setDocTable(IDocTable docTable)
	{
    removeTableListener();
    IDocTable oldDocTable = this.docTable;
	this.docTable = docTable;
    if( oldDocTable == null ) 
        {
    	initParametersMaybe();	    
        }
	initTableModel();
    addTableListener();
	fireTableDataChanged();
	}

protected void initTableModel()
	{
	}

/**
 * Turns a missing table into a NullPointerException with a message.
 */
private void checkDocTable()
	{
	if ( getDocTable() == null )
		throw new NullPointerException("Не определена модель данных");
	}

private void removeTableListener()
	{
	// Only AbstractTable takes a listener here. Other IDocTable types send no change events, so
	// the view refreshes only through setDocTable.
	if( getDocTable() != null && getDocTable() instanceof AbstractTable )
		{
		AbstractTable abstractTable = (AbstractTable) getDocTable();
		abstractTable.removeFilterTableListener( this );
		}
	}

private void addTableListener()
	{
	if( getDocTable() != null && getDocTable() instanceof AbstractTable )
		{
		AbstractTable abstractTable = (AbstractTable) getDocTable();
		abstractTable.addFilterTableListener( this );
		}
	}

public void onAddTableRow(IDocTable source, ITableRow tableRow, int rowIndex)
	{
	if( !isFiltered( tableRow ) )
		return;
	// The event carries a source row index; it is converted to the filtered index that the view
	// uses.
	int filterRowIndex = getDocTable().getFilterRowIndex( rowIndex );
	fireTableRowsInserted( filterRowIndex, filterRowIndex );
	}

public void onRemoveTableRow(IDocTable source, ITableRow tableRow, int rowIndex)
	{
    if( !isFiltered( tableRow ) )
        return;
	int filterRowIndex = getDocTable().getFilterRowIndex( rowIndex );
    // A negative filtered index means the removed row can no longer be placed, so the whole view
    // is refreshed instead.
    if( filterRowIndex >= 0 )
    	fireTableRowsDeleted( filterRowIndex, filterRowIndex );
    else
		fireTableDataChanged();
	}

public void onMoveTableRow(IDocTable source, ITableRow tableRow,
		int oldRowIndex, int newRowIndex)
	{
	if( !isFiltered( tableRow ) )
		return;
    // A move can shift many filtered indexes, so the whole view is refreshed.
    fireTableDataChanged();
	}

public void onValueChange(IDocTable source, ITableRow tableRow, int rowIndex, String columnName) 
	{
	if( !isFiltered( tableRow ) )
		return;
    int filterRowIndex = getDocTable().getFilterRowIndex( rowIndex );
    int columnIndex = getColumnIndex( columnName );
    // Doc-table columns that this model does not show are ignored.
    if( columnIndex < 0 )
    	return;
    fireTableCellUpdated( filterRowIndex, columnIndex );
    }

public void onTableChange(IDocTable source)
	{
	fireTableDataChanged();			
	}

private boolean isFiltered(ITableRow tableRow)
    {
    return getDocTable().isFiltered( tableRow );
    }

public boolean isMaybeMaster()
    {
    return maybeMaster;
    }

public void setMaybeMaster(boolean maybeMaster)
    {
    this.maybeMaster = maybeMaster;
    }

public boolean isMaybeSlave()
    {
    return maybeSlave;
    }

public void setMaybeSlave(boolean maybeSlave)
    {
    this.maybeSlave = maybeSlave;
    }

/**
 * Sets maybeMaster when a primary key is found for the table's content ID, and maybeSlave when
 * foreign keys are found. A missing constraint leaves the flag unchanged; it is never cleared
 * here.
 */
private void initParametersMaybe()
    {
    int tableID = getDocTable().getDocTableInfo().getContent().getID();
    try {
		Repository.getInstance().findPrimaryKey( tableID );
		maybeMaster = true;
        }
	catch ( ObjectNotFoundException e ) {
        }
    try {
        Repository.getInstance().findForeignKeys( tableID );
        maybeSlave = true;
        }
    catch ( ObjectNotFoundException e ) {
        }
    }

/**
 * Does nothing when the table has no primary key.
 */
public void setColumnsPrimaryKeyEditable( boolean enable )
    {
    int tableID = getDocTable().getDocTableInfo().getContent().getID();
    try {
        int columnsID[] = Repository.getInstance().findPrimaryKey( tableID ).getColumnsID();
        columnsEditable( columnsID, enable );
        }
    catch ( ObjectNotFoundException ignore ) {
        }
    }

/**
 * Applies enable to the columns of each foreign key of the table; does nothing if there are none.
 */
public void setColumnsForeignKeyEditable( boolean enable )
    {
    int tableID = getDocTable().getDocTableInfo().getContent().getID();
    try {
        ConstraintForeignKey cfk[] = Repository.getInstance().findForeignKeys( tableID );
        for(int i=0; i<cfk.length; i++)
        	{
        	ConstraintForeignKey foreignKey = cfk[i];
	        int columnsID[] = foreignKey.getColumnsID();
	        columnsEditable( columnsID, enable );
        	}
        }
    catch ( ObjectNotFoundException ignore ) {
        }
    }

/**
 * Maps each field ID to its name and then to a model column, skipping fields the model does not
 * show. An unknown field ID ends the loop, and both callers swallow that exception.
 */
private void columnsEditable(int[] columnsID, boolean enable)
    throws ObjectNotFoundException
    {
    for(int i=0; i<columnsID.length; i++)
    	{
    	String columnName = Repository.getInstance().findFieldByID( columnsID[i] ).getName();
	    int columnIndex = getColumnIndex( columnName );
    	if( columnIndex >=0 )
    		setColumnEditable( columnIndex, enable );
    	}
    }

private IDocTable docTable;
private boolean   maybeMaster; //первичный ключ
private boolean   maybeSlave;  //внешние ключи

}
