/*
 * Base class for reading the rows of one table through a supplier and changing them through a
 * mutator, with an optional row filter and sort order. The table constructor opens a connection;
 * close closes the mutator, then the supplier, and then releases the connection. Subclasses set
 * the supplier and mutator and implement reload. Without a mutator the extraction is read-only,
 * and every change throws. Adding a row first checks required fields, then the key and the related
 * cells, and only then reaches the mutator.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.query.SelectQuery;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class Extraction {
	protected Table table;
	protected DBMS db;

	private DataSupplier supplier;
	/**
	 * Null means the extraction is read-only; see checkMutable.
	 */
	private DataMutator mutator;

    //  Фильтр строк
    protected ExtractCondition condition;
    //  Сортировка строк
    protected SortingOrder order;

    //
    //  Базовый конструктор
    //
    protected Extraction(){
    }

    //  
    //  Конструктор, открывающий соединение с таблицей
    //
    protected Extraction(Table _table) throws Exception {
    	table = _table;
    	// This extraction owns the connection and releases it in close.
    	db = table.openConnection();
    }

    public void close() throws Exception{
    	if (mutator != null)
    		mutator.close();
    	
    	if (supplier != null)
    		supplier.close();
    	
    	table.closeConnection(db);
    }

    protected void setSupplier(DataSupplier _supplier) throws Exception {
    	// A supplier being replaced is closed first, so only one is open at a time.
    	if (supplier != null)
    		supplier.close();
    	
    	supplier = _supplier;
    }

    protected void setMutator(DataMutator _mutator) throws Exception {
    	if (mutator != null)
    		mutator.close();
    	
    	mutator = _mutator;
    }

    public void setFilterRow(TableRecord filterRow) {
        // Only the record's searchable cells become the new condition, with exact search off.
        setCondition(new ExtractCondition(filterRow.getSearchableCells()));
    }
    
    public TableRecord getFilterRow() {
    	// A fresh record over all columns, filled with the condition's cells. With no condition it
    	// is returned unfilled.
    	TableRecord filterRow =  new TableRecord(table.getColumns());
    	if (condition != null)
    		condition.fillRecord(filterRow);
    	
    	return filterRow;
    }
    
    public boolean isFilterSet() {
    	return condition != null && !condition.isEmpty();
    }

    protected void setCondition(ExtractCondition _condition) {
    	condition = _condition;
    }

    protected ExtractCondition getCondition() {
    	return condition;
    }

	public void setOrderBy(SortingOrder _order) {
    	order = _order;
    }

	//  Перечитывание данных
	public abstract void reload() throws Exception;
	
	private void checkMutable() throws Exception {
		if (mutator == null)
			throw new Exception(Messages.getString("Extraction.tableIsReadOnly")); //$NON-NLS-1$
	}
	
	//
	//	Доступ к таблице
	//
	public TableColumn[] getPreviewColumns(Relation relationToHide) {
		ColumnList clist = table.getPreviewColumns(relationToHide);
		List<TableColumn> list = clist.getColumns();
		TableColumn[] array = new TableColumn[list.size()];
		list.toArray(array);
		return array;
	}

	public TableRecord getInsertRow() {
		return new TableRecord(table.getColumns(), false);
	}

	//	Размер множества
	public  int getRowCount() {
		// Zero until a subclass has set a supplier.
		return supplier != null ? supplier.getRowCount() : 0;
	}
	
	//	Получение строки
	public TableRecord getRowAt(int row) throws Exception {
		return supplier.getRowAt(row);		
	}

	//	Добавление строки
	public void addRow(TableRecord data) throws Exception {
		// When the checks return false, the row is silently not added; a missing required field
		// throws instead.
		if (checkNewRecord(data)) {
			mutator.addRow(data);
		}
	}
	
	private boolean checkNewRecord(TableRecord newRecord)  throws Exception {
		// Check for filling of not nullable fields and generation support
		StringBuilder errorMessage = new StringBuilder();
		boolean skipCheckDuplicateKey = false;

		// Each empty insert column is checked. An empty key is allowed only when the table has a
		// generator, and in that case the duplicate key check is skipped. Any other empty column
		// must be nullable in SQL. Messages for all failing columns are joined, one per line, into
		// a single exception.
		for (TableColumn column: table.getInsertColumns()) {
			TableCell tc = newRecord.getCell(column);
			if (column != null && tc.isEmpty()) {
				boolean error = false;
				if (column.isKey()) {
					if (table.getGeneratorType() != null) {
						skipCheckDuplicateKey = true;
					} else {
						error = true;
					}
				} else {
					error = !column.isSqlNullable();
				}

				if (error) {
					errorMessage.append(
							MessageFormat.format(Messages.getString("Extraction.fieldIsNotNullable.message"),  //$NON-NLS-1$
									tc.getColumn().getLabel()) 
							+ " \n"); //$NON-NLS-1$
				}
			}
		}
		if (errorMessage.length() > 0) {
			throw new IllegalArgumentException(errorMessage.toString());
		}
		// The read-only check comes after field validation, so a read-only table still reports
		// missing fields first.
		checkMutable();
		//	Check for duplicated key
		boolean result = skipCheckDuplicateKey || keyValueDoesNotExist(newRecord);
		// Relations are checked only when the key check passed.
		result = result && checkRelations (newRecord);
	  	return result;
	}

	private boolean checkRelations(TableRecord newRecord) {
		boolean result = true;
		
		for (int i=0; i<newRecord.getCellCount(); i++) {
			TableCell tableCell = newRecord.getCellAt(i);
			result = checkTableCellRelation(tableCell);
			// The loop stops at the first related cell with no value, so at most one error dialog
			// is shown.
			if (!result)
				break;
		}

		return result;
	}

	private boolean checkTableCellRelation(TableCell tableCell) {
		boolean result = true;

		TableColumn tableColumn = tableCell.getColumn();
		if (tableColumn.isRelated()) {
			Object cellValue = tableCell.getValue();
			if (cellValue == null) {
				String message = Messages.getString("Extraction.relatedCellValueNotSet.Message1") +  //$NON-NLS-1$
				                 tableColumn.getLabel() + 
				                 Messages.getString("Extraction.relatedCellValueNotSet.Message2"); //$NON-NLS-1$
				// A modal error box with no parent window.
				JOptionPane.showMessageDialog(null,
					message,
	                Messages.getString("Dictionary.error"), //$NON-NLS-1$
	                JOptionPane.ERROR_MESSAGE);
				result = false;
			}						
		}
		return result;
	}
	
	/**
	 * Когда добавляется запись, проверить, не добавляется ли дубликат по ключу 
	 **/
	protected boolean keyValueDoesNotExist(TableRecord data) {
		// The base class never reports a duplicate.
		return true;
	}

	//	Удаление строки
	public void deleteRowAt(int row) throws Exception {
		checkMutable();
		// The current record is fetched from the supplier first, so the mutator receives both the
		// index and the data.
		TableRecord data = getRowAt(row);
		mutator.deleteRowAt(row, data);
	}
	
	//	Изменение строки
	public void updateRowAt(int row, TableRecord data) throws Exception {
		checkMutable();
		mutator.updateRowAt(row, data);
	}
	
	public void iterateAllTableRecords(ITableRecordProcessor recordProcessor) throws Exception {

		// Runs a fresh query with the current condition; the sort order is not passed to it.
		SelectQuery query = new SelectQuery(table, db, condition); 
		try{
			ResultSet resultSet = query.execute();
			try{
				while (resultSet.next()) {
					recordProcessor.proceedWithNextTableRecord(createNewTableRecord(resultSet));
				}
			}
			finally{
				// The result set and the query are closed even when the processor throws.
				resultSet.close();
			}
		} finally{
			query.close();
		}	
	}
	
	TableRecord createNewTableRecord(ResultSet resultSet) throws Exception{
		return new TableRecord(table.getColumns(), resultSet);
	}

}
