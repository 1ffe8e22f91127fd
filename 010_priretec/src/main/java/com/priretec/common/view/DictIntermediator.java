/*
 * Adapts an IDictAccess dictionary to the IActionIntermediator contract used by the record
 * actions. Rows travel as Object: they are cast to String[] for storage calls and to DictField[]
 * for dialogs. editedRowIndex links the calls together: getRow records the row being edited and
 * createCopyDialog resets it to -1, so one of them must run before getEditedRow. Dialogs are owned
 * by the parent, which must therefore be a JDialog.
 */
package com.priretec.common.view;

import com.priretec.dictionary.Messages;
import com.priretec.qref.DictField;
import com.priretec.qrefui.DictPropertyDlg;
import com.priretec.qrefui.DictSearchDlg;
import com.priretec.ui.OKCancelDlg;

import java.awt.Component;

import javax.swing.JDialog;

public class DictIntermediator implements IActionIntermediator
	{
	private IDictAccess dict;
	private Component parent;
	/**
	 * The value -1 means a new record, so the uniqueness check excludes no existing row.
	 */
	private int editedRowIndex = -1;
	public DictIntermediator(Component parent)
		{
		this.parent = parent;
		}

	public void setDict( IDictAccess dict)
		{
		this.dict = dict;
		}

	public boolean mustFiltered()
		{
		return dict.isLarge();
		}

	public boolean isReadOnly()
		{
		return dict.isReadOnly();
		}

	public Object getFilterRow() throws Exception
		{
		return dict.getFilterRow();
		}

	public void setFilter( Object row ) throws Exception
		{
		dict.setFilter( (String[]) row );
		}

	public Object getRow( int rowIndex ) throws Exception
		{
		editedRowIndex = rowIndex;
		// Index -1 yields null, which makes the edit and copy actions stop before opening a
		// dialog.
		return( rowIndex != -1 ? dict.getRow( rowIndex ) : null );
		}

	public Object createRow() throws Exception
		{
		return dict.createRow();
		}

	public void updateRow( int rowIndex, Object row) throws Exception
		{
		// On a read-only dictionary the update is skipped without an error.
		if( dict.isReadOnly() == false )
			{
			dict.updateRow( rowIndex, (String[]) row );
			}
		}

	public void addRow( Object row) throws Exception
		{
		// Passing -1 compares the key against every row. A duplicate key means nothing is added,
		// and no exception is thrown here.
		if( dict.keyValueIsUnique( (String[]) row, -1 ) != false )
			{
			dict.addRow( (String[]) row );
			}
		}

	public void deleteRow(int rowIndex) throws Exception
		{
		dict.deleteRow(rowIndex);
		}


	public OKCancelDlg createFilterDialog( Object row )
		{
		return new DictSearchDlg( getOwner(),
		                          Messages.getString( "DictViewDlg.recordsSelection" ),
		                          (DictField[]) row, "com.priretec.qrefui.DictSearchDlg.2", null );
		}

	public Object getFilterRow( OKCancelDlg dlg )
		{
		return ( (DictSearchDlg) dlg ).getData();
		}

	public OKCancelDlg createPropertyDialog( Object row )
		{
		return new DictPropertyDlg( getOwner(),
		                            com.priretec.qrefui.Messages.getString( "DictViewDlg.recordEditing" ),
		                            (DictField[]) row, dict.isReadOnly(), "com.priretec.qrefui.DictPropertyDlg.4", null );
		}

	public Object getEditedRow( OKCancelDlg dlg )
		{
		String[] data = ( (DictPropertyDlg) dlg ).getData();
		// The row recorded in editedRowIndex is excluded, so saving a record with its own
		// unchanged key does not count as a duplicate. A duplicate makes this return null, which
		// the caller treats as an abort.
		if( dict.keyValueIsUnique( data, editedRowIndex ) != false )
			{
			return data;
			}
		return null;
		}

	public OKCancelDlg createCopyDialog( Object row )
		{
		// Resets the index because the copy dialog always produces a new record, even when it is
		// seeded from an existing row.
		editedRowIndex = -1;
		return new DictPropertyDlg( getOwner(),
		                            com.priretec.qrefui.Messages.getString( "DictViewDlg.recordAdding" ),
		                            (DictField[]) row, "com.priretec.qrefui.DictPropertyDlg.5", null );
		}

	private JDialog getOwner()
		{
		// This cast fails unless the parent passed to the constructor is a JDialog.
		return (JDialog) parent;
		}
	}
