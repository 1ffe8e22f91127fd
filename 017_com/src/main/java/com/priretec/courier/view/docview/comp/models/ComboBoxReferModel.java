/*
 * Fills a combo box list with ReferItem pairs read from a reference dictionary. The JDBC path uses
 * QuickReferens and a ResultSet; when related is set, the DictRegistry extraction API is used
 * instead. Both paths skip items already in the list and then make sure a blank entry sits at
 * index 0. Load failures are logged and shown through Msg rather than thrown, so the model keeps
 * whatever was loaded. The selected item is the ReferItem itself, and getItemFor renders it by its
 * return field.
 */
package com.priretec.courier.view.docview.comp.models;

import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.Msg;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;

public class ComboBoxReferModel 	extends ComboBoxListModel
                                    implements IComboBoxModel

{
public ComboBoxReferModel( String refer, String vName, String rName  )
	{
    this( refer, vName, rName, false);
	}    

public ComboBoxReferModel( String refer, String vName, String rName, boolean related )
	{
	// The list is created here because the superclass no-arg constructor leaves it unset, and
	// createList adds to it.
	itemList = new ArrayList( 10 );
	try	{
		// The names are upper-cased so the JDBC path can compare them with upper-cased column
		// labels.
		createList( refer, vName.toUpperCase(), rName.toUpperCase(), related);
		}
	catch(Exception ex)
		{
		Msg.logStackTrace( ex );
		Msg.message(Msg.ALERT,ex.toString());
		}
	}
	
/**
 * Linear scan that returns the first item whose return field matches key, or null if none does.
 */
public ReferItem findItemByValue( Object key )
    {
    for (Iterator it = itemList.iterator(); it.hasNext(); )
      {
      ReferItem item = (ReferItem) it.next();
      if( item.isEqualsReturnField( key ) )
          return item;
      }
    return null;
    }

/**
 * Overrides the string conversion so the selected item is the very object passed in, normally a
 * ReferItem.
 */
public Object getValueFor( Object o )
	{
	return o;
	}

/**
 * Expects a ReferItem; a null return field renders as "".
 */
public String getItemFor( Object o )
	{
	ReferItem item = (ReferItem) o;
	Object value = item.getReturnField();
	return value != null ? value.toString() : "";
	}

private void createList( String refer, String vName, String rName, boolean related )
        throws Exception
    {
    if ( !related )
        createList( refer, vName, rName );
    else
        {
        createRelDictList( refer, vName, rName );
        }
    }

/**
 * Each record yields a ReferItem built from the desc cell text and the code cell text. A record
 * lacking either column aborts the load with an exception. The extraction is still closed in
 * finally, but addEmptyData runs only on success.
 */
private void createRelDictList(String dictName, String desc, String code)
        throws Exception
    {
    DictRegistry dr = DictRegistry.getInstance();
    Table table = dr.getTableByName( dictName );
    Extraction extr = ExtractionFactory.getInstance().extractAll( table );
    extr.reload();
    try {
        int rowCount = extr.getRowCount();
        for(int i=0; i<rowCount; i++)
        	{
        	TableRecord record = extr.getRowAt( i );
        	TableCell codeCell = record.getCell( code );
        	if( codeCell == null )
        		throw new Exception( "В справочнике " + table + " отсутствует колонка " + code );
        	TableCell descCell = record.getCell( desc );
        	if( descCell == null )
        		throw new Exception( "В справочнике " + table + " отсутствует колонка " + desc );
        	ReferItem ri = new ReferItem( descCell.getValueAsString(), codeCell.getValueAsString() );
            if( !itemList.contains( ri ) )
                {
                itemList.add( ri );
                }
        	}
        }
    finally {
        extr.close();
        }
    addEmptyData();
    }

private void createList( String refer, String vName, String rName )
    throws Exception
    {
    Dictionary dict = QuickReferens.getDictionary( refer );
    if( dict == null )
    	throw new Exception( "Неизвестный справочник:" + refer );
    DictionaryTable table = new DictionaryTable( dict );
    ResultSet rs = table.select( false );
    try {
		// Reading the first row here detects an empty result, which is why the loop below is a
		// do-while that starts on this row.
		if( !rs.next() )
			throw new Exception( "В справочнике " + dict + " не найдены поля " + vName + " и " + rName );  
		ResultSetMetaData metaData = rs.getMetaData();
		int ncols = metaData.getColumnCount();
		int indx1 = -1, indx2 = -1;
		for (int i = 0; i < ncols; i++)
			{
			// JDBC numbers columns from 1, hence i + 1. If several labels match a name, the last
			// one wins.
			String name = metaData.getColumnLabel( i+1 ).toUpperCase();
			if( name.equals( vName ) )
				indx1 = i + 1;
			if( name.equals( rName ) )
				indx2 = i + 1;
			
			}
		if( indx1 == -1 )
			throw new Exception( "В справочнике " + dict + " не найдено поле " + vName );
		if( indx2 == -1 )
			throw new Exception( "В справочнике " + dict + " не найдено поле " + rName );

        do	{
			ReferItem ri = null;
			// When both names refer to the same column, the value is read once and used for both
			// fields.
			if( indx1 == indx2 )
				{
				Object o = rs.getObject( indx1 );
				ri = new ReferItem( o, o );
				}
			else
				ri = new ReferItem( rs.getObject( indx1 ), rs.getObject( indx2 ) );
            if( !itemList.contains( ri ) )
            	{
	            itemList.add( ri );
    	        }
			}
        while( rs.next() );
        }
    finally {
        // Under JDBC, closing the statement also closes its ResultSet.
        rs.getStatement().close();
        }
    addEmptyData();
    }

/**
 * Inserts a blank ReferItem at index 0 unless some item's toString() is blank after trimming.
 */
private void addEmptyData()
	{
	if( !isPresentEmptyData() )
		itemList.add( 0, new ReferItem( "", "" ) );
	}

private boolean isPresentEmptyData()
	{
	for (Iterator it = itemList.iterator(); it.hasNext(); )
		{
		String value = it.next().toString();
		if( value.trim().length() == 0 )
			return true;
		}
	return false;
	}

/**
 * Null or blank input only ensures the blank entry exists. Any other value becomes a ReferItem
 * with its string as both fields, which the superclass adds at the top if it is not already
 * present.
 */
protected void addItem( Object o )
	{
	if( o == null || o.toString().trim().length() == 0 )
		addEmptyData();
	else
		super.addItem( new ReferItem( o.toString(), o.toString() ) );
	}

}
