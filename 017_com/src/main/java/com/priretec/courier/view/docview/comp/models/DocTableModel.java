/*
 * Document table model that adds row-count limits, edit switches, automatic row insertion and row
 * operations delegated to the IDocTable. The size given at construction is a minimum, padded in
 * initTableSize, and when fixed also a maximum checked by enableAddRow.
 */
package com.priretec.courier.view.docview.comp.models;

import com.priretec.courier.doc.table.ITableRow;
import com.priretec.ui.table.IMoveableRowTableModel;

public class DocTableModel extends DocTableMediator implements IMoveableRowTableModel
{
public DocTableModel()
    {
	this( 	0 );
    }    

/**
 * A positive size makes the model fixed by default.
 */
public DocTableModel( int size )
    {
	this( size, size > 0 ); 
    }

public DocTableModel( int size, boolean fixed )
	{
	setFixed( size, fixed );
    editable = true;
	autoInsert = false;
	}
 
public void setFixed( int size, boolean fixed )
    {
	initSize = size;
    fixedModel = fixed;
    }

/**
 * For example, a fixed model with size 3 that already has 3 rows returns false. A non-fixed model
 * needs only editing enabled.
 */
public boolean enableAddRow()
	{
	return ( !fixedModel || getRowCount() < initSize ) && enableChange();
	}

public boolean enableChange()
	{
	return editable;
	}

public void setEditable( boolean b )
	{
	editable = b;
	}

public void setColumnEditableId( String columnName, boolean editable )
	{
	int columnIndex = getColumnIndex( columnName );
	if( columnIndex >= 0 )
		setColumnEditable( columnIndex, editable );
	}

public void setEnableFilter(boolean enableFilter)
    {
    this.enableFilter = enableFilter;
    }

/**
 * Holds a single listener; a later call replaces the earlier one.
 */
public void addGetValueListener( IGetValueListener l )
	{
	getListener = l;
	}

public Object getValueAt(int rowIndex, String columnID)
	{
	// Notifies the listener before each read by column ID.
	fireGets();
    return super.getValueAt(rowIndex, columnID);
	}

public boolean isAutoInsert()
	{
	return autoInsert;
	}   

public void setAutoInsert( boolean b )
	{
	autoInsert = b;
	}   

public String getName()
	{
	return name;
	}

public void setName( String s )
	{
	name = s;
	}

public boolean isCellEditable(int rowIndex, int columnIndex)
	{
	// Requires the column to be editable in the superclass and the model-wide editable switch to
	// be on.
	return super.isCellEditable( rowIndex, columnIndex ) && enableChange() && editable;
	}   

public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	super.setValueAt( value, rowIndex, columnIndex );
	// With autoInsert, a non-empty value typed into the table's last row appends a new empty row.
	if (  autoInsert && value != null && !value.toString().equals("") && rowIndex + 1 == super.getRowCount() )
		getDocTable().addRow();
	}
    

protected void fireGets()
	{
    if( getListener != null )
		getListener.valueGets();
	}

public Object getValue(int rowIndex, String columnName)
	{
	return getDocTable().getValue( rowIndex, columnName );
	}

public void setValue(Object value, int rowIndex, String columnName)
	{
	getDocTable().setValue( value, rowIndex, columnName );
	}

public ITableRow getRow(int rowIndex)
	{
	return getDocTable().getRow( rowIndex );
	}

public void addRow()
    {
    getDocTable().addRow();
    }

public void addRow(int rowIndex)
    {
    getDocTable().addRow( rowIndex );
    }

public Object removeRow(int rowIndex)
	{
    return getDocTable().removeRow( rowIndex );
    }

public void move(int rowIndex, int offset)
	{
	getDocTable().moveRow( rowIndex, offset );
	}

public void move(int[] rowIndexes, int offset)
	{
	getDocTable().moveRow( rowIndexes, offset );
	}

public void moveTo(int from, int to)
	{
	getDocTable().moveRow( from, to );
	}

public void moveTo(int[] from, int[] to)
	{
	// Pairs from[i] with to[i] in array order, so to must be at least as long as from.
	for( int i = 0; i < from.length; i++ )
		moveTo( from[i], to[i] );
	}

public void copyRowValues(int rowIndex, ITableRow tableRow)
	{
	getDocTable().copyRowValues( rowIndex, tableRow );
	}

protected void initTableModel()
	{
    super.initTableModel();
    // setEnableFilter must be called before setDocTable for this check to take effect.
    if (!enableFilter && isMaybeSlave())
        {
        //сняли маркер внешнего ключа - не возбуждаем очищение списка slave по изменению master
        setMaybeSlave( false );
        }
	initTableSize();
	}

public void initTableSize()
	{
	// Pads to initSize rows by passing the last zero-based index: initSize 5 with 2 rows calls
	// addRowsTo(4). With no table, or with enough rows, nothing happens.
	if( getDocTable() != null && getRowCount() < initSize )
        getDocTable().addRowsTo( initSize - 1 );
	}

private IGetValueListener getListener = null;

private int     initSize;
private boolean fixedModel;
private boolean autoInsert;
private boolean editable;
private boolean enableFilter = true;

private String name;

protected static int index = 0;

}
