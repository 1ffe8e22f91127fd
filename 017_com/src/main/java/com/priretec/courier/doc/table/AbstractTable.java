/*
 * Stores the rows of a document table as Object[] arrays and lets the same data be seen through
 * filtered views that show only the rows whose key columns match a master-table row. A base table
 * owns the row list; a filtered view has no rows of its own, only a parent (always the base
 * table), a filter map and a sorted array of parent row indexes. Every edit made through a view is
 * turned into parent indexes and carried out on the parent. The parent then notifies its
 * registered views, which shift or rebuild their index arrays. The filter map is built from the
 * primary key of the master content and the matching foreign key of this content, both looked up
 * in the Repository.
 */
package com.priretec.courier.doc.table;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.contents.Content;
import com.priretec.courier.doc.model.ConstraintForeignKey;
import com.priretec.courier.doc.model.ConstraintPrimaryKey;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.util.Msg;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractTable implements IDocTable, ITableListener {
	/**
	 * Sentinel filter that no row passes, checked by identity in isEmptyFilter; an ordinary empty
	 * map is not the same thing and lets every row through, because the match loop has nothing to
	 * compare.
	 */
	private static final Map/*<String,Object>*/ EMPTY_FILTER = Collections.unmodifiableMap(new HashMap/*<String,Object>*/(0,1));

	private DocTableInfo info;
	/**
	 * Only a base table uses this list; setFilterValues sets it to null for views, and getListRows
	 * creates it lazily for a base table.
	 */
	private ArrayList/*<Object[]>*/ listRows; //список значений для строк строк
	// модель отфильтрованной таблицы
	private AbstractTable parent;
	/**
	 * Sorted ascending, because createFilterRows scans the parent in order and the event handlers
	 * keep that order; the binary searches below depend on it. Example: {1,4,7} means view row 0
	 * is parent row 1 and view row 2 is parent row 7.
	 */
	private int[] filterRows; //индексы строк в родительской таблице
	/**
	 * Either EMPTY_FILTER or a map from slave column name to required value; its columns are also
	 * filled into new rows and ignored by isEmpty.
	 */
	private Map/*<String,Object>*/ filterValues; //фильтр отфильтрованной таблицы (имя столбца, значение)
	// модель главной таблицы
	private transient ArrayList/*<Reference<ITableListener>>*/ filterTableListeners; //фильтрованные отображения на данную таблицу	

	public AbstractTable(DocTableInfo info){
		super();
		this.info = info;
	}
	
	protected AbstractTable getParent() {
		return parent;
	}
	protected void setParent(AbstractTable parent) {
		this.parent = parent;
	}
	
	/**
	 * A table counts as a view only when it has a parent that is not itself; base tables keep
	 * parent null.
	 */
	public boolean isFiltered(){
		return (parent != null && parent != this);
	}
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getName()
	 */
	public String getName(){
		return info.getName();
	}
	/**
	 * A table with rows still counts as empty when every row has nothing except values in the
	 * filter columns, because a view writes those columns itself.
	 */
	public boolean isEmpty(){
		if(getRowCount() == 0)
			return true;

		// Built once here and reused for every row, so the filter column lookups are not repeated
		// per row.
		boolean[] ignoreIndexes = createIgnoreIndexes();
		for(Iterator i = getRows(); i.hasNext();){
			AbstractTableRow row = (AbstractTableRow)i.next();
			if(!row.isEmpty(ignoreIndexes))
				return false;
		}
		return true;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#isEmptyRow(com.priretec.courier.doc.table.ITableRow)
	 */
	public boolean isEmptyRow(ITableRow row){
		boolean[] ignoreIndexes = createIgnoreIndexes();
		return ((AbstractTableRow)row).isEmpty(ignoreIndexes);
	}
	/**
	 * Marks the filter columns of a view; for a base table every entry stays false. info.getColumn
	 * is expected to resolve every filter key, because the keys come from this table's own foreign
	 * key columns.
	 */
	private boolean[] createIgnoreIndexes() {
		boolean[] ignoreIndexes = new boolean[this.getColumnCount()];
		Arrays.fill(ignoreIndexes,false);
		if(this.isFiltered()){
			for(Iterator i = this.filterValues.keySet().iterator(); i.hasNext();){
				String name = (String)i.next();
				int index = info.getColumn(name).getIndex();
				ignoreIndexes[index] = true;
			}
		}
		return ignoreIndexes;
	}	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getColumnCount()
	 */
	public int getColumnCount(){
		return info.getColumnCount();
	}
	/**
	 * Returns null for a view, so every caller must first take the unfiltered branch; reaching it
	 * from a view path would fail with a NullPointerException.
	 */
	private ArrayList/*<Object[]>*/ getListRows(){
		if(this.isFiltered())
			return null;
		if(listRows == null)
			listRows = new ArrayList(0);
		return listRows;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getRowCount()
	 */
	public int getRowCount(){
		// A view's count is the number of parent rows that passed its filter, not the size of any
		// list of its own.
		return isFiltered() ? filterRows.length : getListRows().size();
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#columnNames()
	 */
	public String[] columnNames(){
		String[] res = new String[getColumnCount()];
		int i=0;
		for(Iterator iti = info.getColumns(); iti.hasNext();){
			TableColumnType tct = (TableColumnType)iti.next();
			res[i++] = tct.getName();
		}
		return res;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getEqualColumn(java.lang.String)
	 */
	public String getEqualColumn(String columnName){
		// Matches case-insensitively against the declared columns and returns the declared
		// spelling, e.g. "doc_id" becomes "DOC_ID"; an unknown, null or empty name comes back
		// unchanged.
		if(columnName == null || columnName.length() == 0)
			return columnName;
		for(Iterator iti = info.getColumns(); iti.hasNext();){
			TableColumnType tct = (TableColumnType)iti.next();
			String realName = tct.getName();
			if(columnName.equalsIgnoreCase(realName))
				return realName;
		}
		return columnName;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getColumnType(java.lang.String)
	 */
	public TableColumnType getColumnType(String columnName){
		return info.getColumn(columnName);
	}
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getDocTableInfo()
	 */
	public DocTableInfo getDocTableInfo(){
		return info;
	}

	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#assign(com.priretec.courier.doc.table.IDocTable)
	 */
	public void assign(IDocTable dt){
		assign(this, dt);
	}
	/**
	 * On a view this replaces every row of the parent, not just the rows the view shows; source is
	 * kept so that listeners learn which table started the change.
	 */
	private void assign(IDocTable source, IDocTable sourceData){
		if(this.isFiltered())
			getParent().assign(source,sourceData);
		else{
			ArrayList/*<Object[]>*/ lrows = getListRows();
			lrows.clear();
			// Fired right after the clear, so each view rebuilds its index array from an empty
			// parent before the per-row add events below grow it again row by row.
			fireTableChange(source);
			for(Iterator i = sourceData.getRows(); i.hasNext();){
				ITableRow sourceRow = (ITableRow)i.next();
				Object[] rowData = createRowData();
				fillValues(rowData, sourceRow);
				// Values are copied by column name into fresh arrays; a column that fails to copy
				// is logged and left null.
				addRow(source, getRowCount(), rowData);
			}
		}
	}
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getValue(int, java.lang.String)
	 */
	public Object getValue(int rowIndex, String columnName){
		return getRow(rowIndex).getValue(columnName);
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#setValue(java.lang.Object, int, java.lang.String)
	 */
	public void setValue(Object value, int rowIndex, String columnName){
		setValue(this,value,rowIndex,columnName);
	}
	/**
	 * The index is checked against this table's own row count; the row wrapper returned by getRow
	 * carries the parent index, and that index is what the event reports.
	 */
	private void setValue(IDocTable source, Object value, int rowIndex, String columnName){
		checkRowIndex(rowIndex);
		ITableRow row = getRow(rowIndex);
		row.setValue(value,columnName);
		// Views keep no listeners of their own, because addFilterTableListener forwards them to
		// the parent, so the parent fires the event. Views' onValueChange does nothing, so editing
		// a value does not move a row into or out of any view.
		if (this.isFiltered())
			getParent().fireValueChange(source,row,row.getRowIndex(),columnName);
		else
			fireValueChange(source,row, row.getRowIndex(),columnName);
	}
	
	private void checkRowIndex(int rowIndex) {
		// Valid indexes are 0 to getRowCount()-1 of this table, whether it is a view or a base
		// table.
		boolean correct = (rowIndex >= 0 && rowIndex < getRowCount());
		if (!correct)
			throw new IndexOutOfBoundsException(
				Messages.getString(
					"AbstractTable.IllegalRowIndex",
					new Object[] { new Integer(rowIndex)}));
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getRow(int)
	 */
	public ITableRow getRow(int rowIndex){
		checkRowIndex(rowIndex);

		Object[] rowData = this.getRowData(rowIndex);
		return createTableRow(rowData,rowIndex);
	}
	/**
	 * @param rowIndex - index фильтрованной строки
	 * @return фильтрованная строка
	 */
	private Object[] getRowData(int rowIndex){
		Object[] rowData;
		// A view's parent is always the base table, so this goes down one level at most and
		// returns the base table's own array, shared with the parent.
		if(this.isFiltered()){
			int index = getUnfilterRowIndex(rowIndex);
			rowData = getParent().getRowData(index);
		}else 
			rowData = (Object[])getListRows().get(rowIndex);
		return rowData;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getRows()
	 */
	public Iterator getRows(){
		// Builds a snapshot list of wrappers when called, so rows added or removed later do not
		// show in an iterator already handed out.
		ArrayList/*<ITableRow>*/ irows = new ArrayList/*<ITableRow>*/();
		if(this.isFiltered()){
			for(int i=0; i<filterRows.length;i++){
				ITableRow row = getRow(i);
				irows.add(row);
			}
		}else{
			int index=0;
			for(Iterator i = getListRows().iterator();i.hasNext();){
				Object[] rowData = (Object[])i.next();
				ITableRow row = createTableRow(rowData,index);
				irows.add(row);
				index ++;
			}
		}
		return (irows.iterator());
	}
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#addRowsTo(int)
	 */
	public void addRowsTo(int index){
		// Pads the table so that index becomes valid. Example: with 2 rows, addRowsTo(4) appends
		// rows 2, 3 and 4; an index below the row count changes nothing.
		if(index < getRowCount())
			return;
		for(int i=getRowCount(); i<=index; i++)
			addRow(this, i, createRowData());
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#addRow()
	 */
	public void addRow(){
		addRow(this, getRowCount(), createRowData());
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#addRow(int)
	 */
	public void addRow(int rowIndex){
		// An index past the end pads the table up to and including that index, so addRow(5) on a
		// 2-row table leaves 6 rows; otherwise one empty row is inserted.
		if(rowIndex > getRowCount())
			addRowsTo(rowIndex);
		else
			addRow(this,rowIndex,createRowData());
	}
	/**
	 * @param rowIndex - индекс фильтрованной строки
	 * @param rowData - данные для строки
	 */
	private void addRow(IDocTable source, int rowIndex, Object[] rowData){
		// rowIndex is in this table's numbering; a view maps it to a parent position and lets the
		// parent store the row and fire the event.
		ITableRow row = createTableRow(rowData, rowIndex);
		if(this.isFiltered()){
			// A view built from a missing master row accepts no rows, so the add is dropped
			// without an error.
			if(this.isEmptyFilter())
				return;
			// An index at the end of the view maps to the parent's row count, i.e. an append.
			// Otherwise the row goes in just before the parent row the view shows at that
			// position.
			int index = this.getUnfilterRowIndex(rowIndex);
			// Writes the filter values into the new row before the parent stores it, so the views'
			// isFiltered check in onAddTableRow should place it in this view.
			fillFilterValues(row);
			getParent().addRow(source,index, rowData);
		}else{
			// Appending at the end and inserting in the middle are separate calls; both keep the
			// list order the same as the index order.
			if(rowIndex == getRowCount())
				getListRows().add(rowData);
			else
				getListRows().add(rowIndex, rowData);
			fireAddTableRow(source, row, rowIndex);	
		}
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#removeRow(int)
	 */
	public Object removeRow(int index){
		checkRowIndex(index);
		return removeRow(this,index);
	}
	/**
	 * The wrapper is taken before the removal so the event still carries the removed row's data
	 * and index; the removed Object[] is returned.
	 */
	private Object removeRow(IDocTable source, int index){
		if(this.isFiltered()){
			return getParent().removeRow(source,getUnfilterRowIndex(index));
		}else{
			ITableRow tableRow = getRow(index);
			Object res = getListRows().remove(index);
			fireRemoveTableRow(source, tableRow, index);
			return res;
		}
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getFilterRowIndex(int)
	 */
	public int getFilterRowIndex(int unfilteredRowIndex){
		if(!isFiltered())
			return unfilteredRowIndex;
		// For a parent row the view does not show, this returns Arrays.binarySearch's negative
		// insertion result. Example: with {1,4,7}, parent row 4 gives 1 and parent row 5 gives -3.
		return Arrays.binarySearch(filterRows, unfilteredRowIndex);
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getUnfilterRowIndex(int)
	 */
	public int getUnfilterRowIndex(int filterRowIndex){
		if(!isFiltered())
			return filterRowIndex;
		// Any index at or past the view's end maps to the parent's row count, which addRow uses as
		// the append position. Example: with {1,4,7}, index 1 gives 4 and index 3 gives the parent
		// count.
		return (filterRowIndex >= getRowCount()) ?
					getParent().getRowCount() :
					filterRows[filterRowIndex];
	}
	
	/**
	 * Создаёт таблицу, которая является фильтрованым представлением данной таблицы
	 * 
	 * @return фильтрованная таблица
	 */
	protected abstract AbstractTable createFilterTable();
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#createFilterTable(com.priretec.courier.doc.table.IDocTable, int)
	 */
	public IDocTable createFilterTable(IDocTable masterTable, int masterTableRow){
		// The subclass supplies an empty view; its parent is set before setFilterValues, which
		// throws if the table is not yet a view.
		AbstractTable table =  createFilterTable();
		// Filtering a view again attaches the new view to the base table, so views never nest.
		AbstractTable unfilteredTable = this.isFiltered() ? getParent() : this;
		table.setParent(unfilteredTable);
		Map mapFilterValues = createFilterValues(masterTable, masterTableRow, true);
		table.setFilterValues(mapFilterValues);
		return table;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#getFilterValues()
	 */
	public Map getFilterValues(){
		return filterValues;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#setFilterValues(java.util.Map)
	 */
	public void setFilterValues(Map/*<String,Object>*/ filterValues){
		// Must run after setParent; it computes the index array from the parent and registers this
		// view with the parent for its events.
		if(!this.isFiltered())
			throw new RuntimeException(Messages.getString("AbstractTable.errorMountFilter"));
		// A null map is replaced by the sentinel, so the view then shows and accepts no rows.
		if(filterValues == null)
			filterValues = this.createEmptyFilterValues();
		this.filterValues = filterValues;
		this.filterRows = createFilterRows();
		// Drops any rows created before this table became a view; from here on, all data comes
		// from the parent.
		this.listRows = null;
		getParent().addFilterTableListener(this);
	}
	/**
	 * @return признак фильтра, который ничего не пропустит
	 */
	public boolean isEmptyFilter(){
		// Identity check only: an empty map that is not the sentinel is not treated as the
		// reject-all filter.
		return (filterValues == EMPTY_FILTER);
	}
	/**
	 * @param rowIndex - индекс строки таблицы
	 * @param fromMaster - true: строка главной таблицы, false: строка данной таблицы
	 * @return фильтр (имя столбца, значение), построенный по значениям ключа строки;
	 *  пустой фильтр, если строки нет или ключ не найден
	 */
	private Map/*<String,Object>*/ createFilterValues(IDocTable masterTable, int rowIndex, boolean fromMaster){
		// With fromMaster true, the row index is in the master table and the keys are this table's
		// foreign key columns. With false, the index is in this table and the keys are the
		// master's primary key columns.
		if (masterTable == null)
			return this.createEmptyFilterValues();
		
		// A missing master or a row index outside the relevant table both yield the reject-all
		// sentinel rather than an exception.
		int countRows = fromMaster ? masterTable.getRowCount() : this.getRowCount();
		boolean presentRow = (rowIndex >= 0 && rowIndex < countRows);
		if (!presentRow)
			return this.createEmptyFilterValues();

		try{
			Content masterContent = masterTable.getDocTableInfo().getContent();
			Content slaveContent = this.getDocTableInfo().getContent();
			int masterContentID = masterContent.getID();
			int slaveContentID = slaveContent.getID();
			ConstraintPrimaryKey cpk = Repository.getInstance().findPrimaryKey(masterContentID);
			ConstraintForeignKey cfk = Repository.getInstance().findForeignKey(masterContentID, slaveContentID);
			// Primary key and foreign key columns are paired by position, so entry i of the key
			// refers to entry i of the foreign key.
			int[] masterColumnsID = cpk.getColumnsID();
			int[] slaveColumnsID = cfk.getColumnsID();
			
			HashMap/*<String,Object>*/ result = new HashMap/*<String,Object>*/(slaveColumnsID.length,1);
			for(int i=0; i<slaveColumnsID.length; i++){
				int slaveColumnID = slaveColumnsID[i];
				DocFieldInfo slaveColumn = Repository.getInstance().findFieldByID(slaveColumnID);
				int masterColumnID = masterColumnsID[i];
				DocFieldInfo masterColumn = Repository.getInstance().findFieldByID(masterColumnID);
				String name;
				Object value;
				
				// Example: master key ID, foreign key DOC_ID, master row with ID=5: from the
				// master this gives {DOC_ID=5}; from this table's row with DOC_ID=5 it gives
				// {ID=5}.
				if (fromMaster){
					name = slaveColumn.getName();
					value = masterTable.getValue(rowIndex, masterColumn.getName());
				}else{
					name = masterColumn.getName();
					value = this.getValue(rowIndex, slaveColumn.getName());
				}
				
				result.put(name, value);
			}
			return result;
		}catch(ObjectNotFoundException e){
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT,Messages.getString("AbstractTable.errorCreateFilter"));
		}
		return createEmptyFilterValues();
	}
	/**
	 * @return фильтр, который ограничивает редактирование данного ч/з данную строку
	 *  пустым набором строк
	 */
	private Map/*<String,Object>*/ createEmptyFilterValues(){
		return EMPTY_FILTER;
	}
	/**
	 * @return индексы строк родительской таблицы, прошедших фильтр 
	 */
	 private int[] createFilterRows() {
		// Returns null for a base table and an empty array for the reject-all filter, so
		// getRowCount of such a view is 0.
		if (!this.isFiltered())
			return null;

		if (isEmptyFilter()) {
			return new int[0];
		}

		IDocTable parent = this.getParent();
		// Sized for the worst case where every parent row passes, then trimmed to the match count;
		// scanning in parent order keeps the result sorted.
		int[] rowsRF = new int[parent.getRowCount()];
		int countRF = 0;
		int rowIndex = 0;
		for (Iterator i = parent.getRows(); i.hasNext();) {
			ITableRow tr = (ITableRow) i.next();
			if (isFiltered(tr)) {
				int index = rowIndex;

				rowsRF[countRF] = index;
				countRF++;
			}
			rowIndex++;
		}

		int[] newRowsRF = new int[countRF];
		System.arraycopy(rowsRF, 0, newRowsRF, 0, countRF);
		return newRowsRF;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#isFiltered(com.priretec.courier.doc.table.ITableRow)
	 */
	public boolean isFiltered(ITableRow tableRow){
		// A base table accepts every row and the sentinel filter rejects every row; otherwise the
		// row is tested column by column.
		if(!isFiltered())
			return true;
		if(isEmptyFilter())
			return false;
		return isFiltered(tableRow, filterValues);
	}
	/**
	 * A row matches only if every filter column matches; an empty map matches every row.
	 */
	private boolean isFiltered(ITableRow tableRow, Map/*<String,Object>*/ filterValues){
		for(Iterator/*<Map.Entry>*/ itValues = filterValues.entrySet().iterator(); itValues.hasNext();){
			Map.Entry entry = (Map.Entry) itValues.next();
			String name = (String)entry.getKey(); //имя колонки
			Object filterValue = entry.getValue(); //значение колонки в фильтре
			Object tableValue = tableRow.getValue(name); //значение колонки в таблице
			// Null matches only null; otherwise values are compared with equals, so an Integer 5
			// does not match a Long 5.
			if(filterValue == null && tableValue == null)
				continue;
			if(filterValue == null || tableValue == null)
				return false;
			if(!(filterValue == tableValue) && !(filterValue.equals(tableValue)))
				return false;
		}
		return true;
	}
	protected ITableRow createTableRow(Object[] rowData, int rowIndex) {
		// The wrapper records the parent index, so rows and events coming from a view still carry
		// indexes the base table understands.
		int index = isFiltered() ? getUnfilterRowIndex(rowIndex) : rowIndex;
		ITableRow res =createTableRow(rowData);
		res.setRowIndex(index);
		return res;
	}
	/**
	 * 
	 * @param rowData
	 * @return обёртка строчки
	 */
	protected abstract ITableRow createTableRow(Object[] rowData);
	/**
	 * @return строчка без значений
	 */
	private Object[] createRowData(){
		return new Object[info.getColumnCount()];
	}
	/**
	 * @param tableRow
	 */
	private void fillFilterValues(ITableRow tableRow){
		// Applies each filter value to the row; the sentinel is empty, so nothing is written for
		// it.
		if(!this.isFiltered() || filterValues == null)
			return;
		for(Iterator i = filterValues.entrySet().iterator(); i.hasNext();){
			Map.Entry entry = (Map.Entry)i.next();
			String columnName = (String)entry.getKey();
			Object columnValue = entry.getValue();
			tableRow.setValue(columnValue,columnName);
		}
	}
	/**
	 * Заполняет массив значениями строки
	 * 
	 * @param rowData
	 * @param sourceRow
	 */
	private void fillValues(Object[] rowData, ITableRow sourceRow) {
		for(Iterator iterator = info.getColumns(); iterator.hasNext();){
			// The try is per column, so one failing column is logged and skipped while the rest
			// are still copied.
			try{
				TableColumnType tct = (TableColumnType)iterator.next();
				rowData[tct.getIndex()] = sourceRow.getValue(tct.getName());
			}catch(Exception ex){
				Msg.logStackTrace(ex);
				Msg.message(Msg.ALERT,Messages.getString("AbstractTable.errorAddRow", new Object[]{ex}));
			}
		}
	}

	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#copyRowValues(int, com.priretec.courier.doc.table.ITableRow)
	 */
	public void copyRowValues(int rowIndex, ITableRow sourceRow) {
		checkRowIndex(rowIndex);

		// Writes into the existing shared array, so the parent sees the new values at once without
		// a separate write.
		Object[] rowData = getRowData(rowIndex);
		ITableRow targetRow = createTableRow(rowData,rowIndex);
		fillValues(rowData, sourceRow);
		// Filter values are written after the copy, so a copied row keeps this view's key values
		// and stays in the view.
		fillFilterValues(targetRow);

		// One value-change event per column, fired after all columns have been written.
		for(Iterator iterator = info.getColumns(); iterator.hasNext();){
			TableColumnType tct = (TableColumnType)iterator.next();
			String columnName = tct.getName();
			fireValueChange(this,targetRow,rowIndex,columnName);
		}
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#moveRow(int, int)
	 */
	public void moveRow (int rowIndex, int offset) {
		moveRow (this, rowIndex, offset);
	}
	/* (non-Javadoc)
	 * @see com.priretec.courier.doc.table.IDocTable#moveRow(int[], int)
	 */
	public void moveRow (int[] indexes, int offset) {
		// Sorts the caller's array in place. Moving down goes from the highest index so earlier
		// moves do not shift rows still to be moved: with {2,3} and +1, row 3 moves to 4 before
		// row 2 moves to 3.
		Arrays.sort(indexes);
		if(offset > 0){
			for (int i = indexes.length-1; i >= 0; i--) {
				int index = indexes[i];
				moveRow(index,offset);
			}
		} else {
			for (int i = 0; i < indexes.length; i++) {
				int index = indexes[i];
				moveRow(index,offset);
			}
		}

	}
	/**
	 * @param rowIndex - индекс строки
	 * @param offset - на сколько сдвинуть
	 */
	private void moveRow (IDocTable source, int rowIndex, int offset) {
		// Both the source and the target must be valid indexes of this table; moving past either
		// end throws rather than clamping.
		if(offset == 0)
			return;
		
		int index = rowIndex + offset;
		checkRowIndex(rowIndex);
		checkRowIndex(index);
		if(this.isFiltered()){
			// Both positions are mapped to parent indexes and the offset is recomputed between
			// them. Example: with {1,4,7}, moving view row 0 by +2 moves parent row 1 by +6.
			int rowIndexOld = this.getUnfilterRowIndex(rowIndex);
			int rowIndexNew = this.getUnfilterRowIndex(index);
			getParent().moveRow(source,rowIndexOld, rowIndexNew - rowIndexOld);
		}else{
			// After the removal, index is already the row's final position, so inserting there
			// leaves the row offset places from where it started.
			Object[] rowData = (Object[])getListRows().remove(rowIndex);
			ITableRow tableRow =createTableRow(rowData,index);
			getListRows().add(index,rowData); 
			fireMoveTableRow(source,tableRow, rowIndex,index);
		}
	}
	
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#addFilterTableListener(com.priretec.courier.doc.table.ITableListener)
	 */
	public void addFilterTableListener(ITableListener tableListener) {
		// All registrations go to the base table, since only the base table fires events.
		if(this.isFiltered()){
			getParent().addFilterTableListener(tableListener);
			return;
		}
		if(filterTableListeners == null)
			filterTableListeners = new ArrayList(1);
		// While scanning, cleared references are pruned and i is decremented so no entry is
		// skipped; a listener that is already registered is not added twice.
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else if(listener == tableListener)
				return;
		}
		
		// Held weakly, so a view the rest of the program no longer references can be
		// garbage-collected without being removed by hand.
		Reference reference = new WeakReference(tableListener);
		filterTableListeners.add(reference);
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.IDocTable#removeFilterTableListener(com.priretec.courier.doc.table.ITableListener)
	 */
	public void removeFilterTableListener(ITableListener tableListener) {
		// Removes the given listener and, on the same pass, any references already cleared.
		if(this.isFiltered()){
			getParent().removeFilterTableListener(tableListener);
			return;
		}
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null || listener == tableListener)
				filterTableListeners.remove(i--);
		}
	}
	/**
	 * @param source - таблица, в которой выполняется изменение
	 * @param row - добавленная строка
	 * @param rowIndex - индекс строки
	 */
	private void fireAddTableRow(IDocTable source, ITableRow row, int rowIndex){
		// Every fire method follows the same pattern: nothing happens until a listener has been
		// added, and dead references are dropped while delivering.
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else 
				listener.onAddTableRow(source,row,rowIndex);
		}
	}
	/**
	 * @param source - таблица, в которой выполняется изменение
	 * @param row - удалёная строка
	 * @param rowIndex - индекс строки 
	 */
	private void fireRemoveTableRow(IDocTable source, ITableRow row, int rowIndex){
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else 
				listener.onRemoveTableRow(source, row,rowIndex);
		}
	}
	/**
	 * @param source - таблица, в которой выполняется изменение
	 * @param row - изменённая строка
	 * @param rowIndex - индекс строки
	 * @param columnName - имя ячейки
	 */
	private void fireValueChange(IDocTable source, ITableRow row, int rowIndex, String columnName){
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else 
				listener.onValueChange(source, row,rowIndex,columnName);
		}
	}
	/**
	 * @param source - таблица, в которой выполняется изменение
	 */
	private void fireTableChange(IDocTable source) {
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else 
				listener.onTableChange(source);
		}
	}
	/**
	 * @param source - таблица, в которой выполняется изменение
	 * @param row - перемещённая строка
	 * @param oldRowIndex - старый индекс строки
	 * @param newRowIndex - новый индекс строки
	 */
	private void fireMoveTableRow(IDocTable source, ITableRow row, int oldRowIndex, int newRowIndex){
		if(filterTableListeners == null)
			return;
		for(int i = 0; i<filterTableListeners.size(); i++){
			Reference ref = (Reference)filterTableListeners.get(i);
			ITableListener listener = (ITableListener)ref.get();
			if(listener == null)
				filterTableListeners.remove(i--);
			else 
				listener.onMoveTableRow(source, row,oldRowIndex, newRowIndex);
		}
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.ITableListener#onAddTableRow(com.priretec.courier.doc.table.IDocTable, com.priretec.courier.doc.table.ITableRow, int)
	 */
	public void onAddTableRow(IDocTable source, ITableRow row, int rowIndex) {
		// rowIndex is the new row's parent index. A row outside the filter still pushes every
		// later parent row down by one, so the stored indexes from that point on are increased.
		if(isFiltered()){
			if(this.isFiltered(row))
				addTableRowIndex(rowIndex);
			else 
				changeFilterRowIndex(rowIndex, 1);
		}
	}
	/**
	 * @param rowIndex - индекс добавляемой строки
	 */
	private void addTableRowIndex(int rowIndex){
		// Example: {1,4,7} with a new row at parent 4 becomes {1,4,5,8}; a new row at parent 3
		// becomes {1,3,5,8}. Entries from the insertion point on are increased by one.
		int[] rowsRF = new int[filterRows.length+1];
		int index = Arrays.binarySearch(filterRows, rowIndex);
		// binarySearch's negative result is turned back into an insertion point; on an exact hit,
		// the existing entry has moved down and goes after the new one.
		int max = (index < 0) ? (-index-1) : index;
		int i;
		for(i = 0; i < max; i++)
			rowsRF[i] = filterRows[i];
		rowsRF[i] = rowIndex;
		// i now points at the first entry that comes after the new row; each of these is increased
		// by one as it is copied.
		for(; i < filterRows.length; i++)
			rowsRF[i+1] = filterRows[i]+1;
		filterRows = rowsRF;
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.ITableListener#onRemoveTableRow(com.priretec.courier.doc.table.IDocTable, com.priretec.courier.doc.table.ITableRow, int)
	 */
	public void onRemoveTableRow(IDocTable source, ITableRow row, int rowIndex) {
		if(isFiltered())
			removeTableRowIndex(rowIndex);
	}
	/**
	 * @param rowIndex - индекс удаляемой строки
	 */
	private void removeTableRowIndex(int rowIndex){
		// A removed row outside the view only shifts later entries down: {1,4,7} minus parent row
		// 5 gives {1,4,6}.
		int pos = Arrays.binarySearch(filterRows, rowIndex);
		if(pos < 0)
			changeFilterRowIndex(rowIndex, -1);
		else{
			// A removed row inside the view is dropped and later entries are decreased: {1,4,7}
			// minus parent row 4 gives {1,6}.
			int[] rowsRF = new int[filterRows.length-1];
			int i;
			for(i = 0; i < pos; i++)
				rowsRF[i] = filterRows[i];
			for(i++; i < filterRows.length; i++)
				rowsRF[i-1] = filterRows[i]-1;
			filterRows = rowsRF;
		}
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.ITableListener#onMoveTableRow(com.priretec.courier.doc.table.IDocTable, com.priretec.courier.doc.table.ITableRow, int, int)
	 */
	public void onMoveTableRow(IDocTable source, ITableRow row,	int oldRowIndex, int newRowIndex) {
		// A member row is handled as a removal followed by an insertion at its new place. A
		// non-member is handled as two shifts: {1,4,7} with parent row 2 moved to 5 gives {1,3,7}.
		if(this.isFiltered()){
			if(this.isFiltered(row))
				moveTableRowIndex(oldRowIndex,newRowIndex);
			else{
				changeFilterRowIndex(oldRowIndex, -1);
				changeFilterRowIndex(newRowIndex, 1);
			}
		}
	}
	/**
	 * @param oldRowIndex - старый индекс строки
	 * @param newRowIndex - новый индекс строки	
	 */
	private void moveTableRowIndex(int oldRowIndex, int newRowIndex){
		// Removal must come first, because newRowIndex is the row's position after it has been
		// taken out of its old place.
		removeTableRowIndex(oldRowIndex);
		addTableRowIndex(newRowIndex);
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.ITableListener#onValueChange(com.priretec.courier.doc.table.IDocTable, com.priretec.courier.doc.table.ITableRow, int, java.lang.String)
	 */
	public void onValueChange(IDocTable source, ITableRow row,	int rowIndex, String columnName) {
		
	}
	/* (non-Javadoc)
	 *@see com.priretec.courier.doc.table.ITableListener#onTableChange(com.priretec.courier.doc.table.IDocTable)
	 */
	public void onTableChange(IDocTable source) {
		// Full rebuild by rescanning the parent, used when the parent has replaced all of its
		// rows.
		if(isFiltered())
			filterRows = createFilterRows();
	}
	/**
	 * Сдвигает индексы строк фильтра, начиная с заданной строки
	 */
	private void changeFilterRowIndex(int rowIndex, int change){
		int index = Arrays.binarySearch(filterRows, rowIndex);
		// Entries at or after rowIndex are shifted, whether rowIndex itself is stored or not.
		// Example: {1,4,7} shifted by +1 from 4 gives {1,5,8}.
		int min = (index < 0) ? -(index+1) : index;
		for(int i = min; i < filterRows.length; i++)
			filterRows[i] += change;
	}
	/**
	 * @param masterTable - главная таблица
	 * @param rowIndex - индекс строки в данной таблице
	 * @return индекс строки главной таблицы, которая соответствует строке rowIndex данной таблицы, или -1
	 */
	public int findMasterTableRow(IDocTable masterTable, int rowIndex){
		// Builds a filter keyed by the master's primary key columns from this row's foreign key
		// values; the sentinel means no usable key, so -1 is returned.
		Map/*<String,Object>*/ filter = createFilterValues(masterTable,rowIndex, false);
		if(filter == EMPTY_FILTER)
			return -1;
		for(Iterator i = masterTable.getRows(); i.hasNext();){
			ITableRow row = (ITableRow)i.next();
			// Returns the first master row that matches; its getRowIndex is the parent index when
			// the master is itself a view.
			if(this.isFiltered(row, filter))
				return row.getRowIndex();
			rowIndex++;
		}
		return -1;
	}
}
