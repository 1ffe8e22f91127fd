/*
 * Describes a table change as a cell address, a change-type mask and the table's row and column
 * counts. It is built either from a Swing TableModelEvent or from explicit indices. The first
 * constructor derives the mask through createType and reads the counts from the model. The second
 * constructor leaves the counts at -1 until setCounts supplies them.
 */
package com.priretec.courier.view.docview.form.event;

import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.FieldViewTable;
import com.priretec.util.matrix.IMatrixConstant;

import java.awt.Dimension;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Описание события таблицы - адрес клетки и кол-во отдельных паектов 
 */
public class TableViewEvent extends FieldViewEvent implements IMatrixConstant{	
	
	public static final int CALL_REFERENCE = 0;
	
	/**
	 * A value of -1 marks an index or count that has not been set.
	 */
	int columnIndex =-1;
	int rowIndex =-1;
	int changeType = -1;
	int rowCount=-1;
	int columnCount=-1;
	

	public TableViewEvent(Object src, TableModelEvent e) {
		super(src);
		
		columnIndex =e.getColumn();
		rowIndex =e.getFirstRow();
		// Example: an UPDATE of rows 2 to 5 with column -1 gives 16|5 = 21, while a single-row
		// UPDATE in column 3 gives 2.
		changeType = createType(e);
		
		// Counts are read only when the model event's source is an AbstractTableModel;
		// otherwise both stay -1.
		try{
			AbstractTableModel tm = (AbstractTableModel) e.getSource();
			rowCount = tm.getRowCount();
			columnCount =tm.getColumnCount();
		}catch(Exception ec){}
	}
	
	
	public TableViewEvent(Object src, int cIndex, int rIndex, int chType) {
		super(src);
			
		columnIndex =cIndex;
		rowIndex =rIndex;
		changeType = chType;
	}
	
	/**
	 * The width is taken as the column count and the height as the row count.
	 */
	public void setCounts(Dimension size){
		columnCount =size.width;
		rowCount = size.height;
		
	}

	public int getChangeType() {
		return changeType;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}
	
	public int getColumnIndex() {
		return columnIndex;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public int getColumnCount() {
		return columnCount;
	}
	
	/**
	 * Returns an ID only when the source is a FieldViewTable whose model is a DocTableModel; any
	 * failed cast or lookup yields null.
	 */
	public String getColumn(){
		try{
			DocTableModel dtm = (DocTableModel) ((FieldViewTable)getSource()).getModel();
			return dtm.getColumnID(columnIndex);
		}catch(Exception ec){
			return null;
		}
	}
	
	// маска изменения: 16 - вся структура (все колонки), 0 - содержимое;
	// к ней добавляется код вида изменения строк
	private int createType(TableModelEvent e){
		int mask =0;
		
		if (e.getColumn() == -1)
			mask = 16;
		else
			mask = 0;
		
		// An INSERT adds 3 and a DELETE adds 4; any other event type leaves the mask at just 16 or
		// 0.
		switch (e.getType()){
			case TableModelEvent.DELETE:
				mask |= 4;
				break;
			case TableModelEvent.INSERT:
				mask |= 3;
				break;
			case TableModelEvent.UPDATE:
				if (e.getFirstRow()!=e.getLastRow())
					mask |= 5;
				else
					mask |= 2;
				break;
		}
		return mask;
	}


}
