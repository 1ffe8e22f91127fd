/*
 * Reads and writes rows of a named dictionary table, choosing rows by matching the parameter map
 * against table columns. Every operation builds an extraction condition from the current
 * parameters and runs it, exactly or loosely according to the exactSearch flag, then closes it in
 * a finally block. The Table is looked up lazily and cached until the dictionary name changes.
 * getValue and setValue work on one field of the first matching row; setValues and removeRows
 * write inside a single transaction on a connection opened from the table, and getCounterValue
 * chains getValue and setValue to increment a stored number.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;

public class DictionaryValueDefault {
	/**
	 * Modes for the modify argument of setValues; setValue always uses MODIFY_INSERT_OR_UPDATE.
	 */
	public static final int MODIFY_INSERT_OR_UPDATE = 0;
	public static final int MODIFY_INSERT = 1;
	public static final int MODIFY_UPDATE = 2;
	
	private Log logger = Log.getLogger(getClass().getName());
	private String dictionary;
	/**
	 * Keys must be column names of the table, because createCell throws on an unknown name. The
	 * entries act both as the search condition and as the initial contents of a newly inserted
	 * record.
	 */
	private Map<String,?> parameters = new HashMap<String, Object>();
	private String field;
	private Table table;
	private boolean exactSearch = false;
	
	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
		// Drops the cached table so the next getTable call resolves the new name.
		table = null;
	}

	public Map<String,?> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String,?> parameters) {
		this.parameters = parameters;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
	
	public Table getTable() throws Exception {
		if(table==null) {
			// The registry lookup happens once per dictionary name; an unknown name throws with a
			// localized message, and the cache stays null so a later call retries.
			table = DictRegistry.getInstance().getTableByName(this.dictionary);
			if(table==null) {
				throw new Exception(MessagesExtUtil.getString("tools.DictionaryValueDefault.incorrectDictionaryName", this.dictionary));
			}
		}
		return table;
	}
	
	public boolean isExactSearch() {
		return exactSearch;
	}

	public void setExactSearch(boolean exactSearch) {
		this.exactSearch = exactSearch;
	}
	
	@SuppressWarnings("unchecked")
	public List<Map<String,String>> getValues() throws Exception {
		List<Map<String,String>> result  = new ArrayList<Map<String,String>>();
		// create extraction
		Extraction extraction = createExtraction();
		try {
			extraction.reload();
			// возврат значений
			int count = extraction.getRowCount();
			for(int row=0; row<count; row++) {
				TableRecord record = extraction.getRowAt(row);
				// Each row becomes a map keyed by system column name, in extraction order.
				Map<String,String> mapValues = createMapValues(record);
				result.add(mapValues);
			}
		} finally {
			// The extraction is closed even when reload or row access throws.
			extraction.close();
		}
		return result;
	}
	
	private Map<String,String> createMapValues(TableRecord record) {
		Map<String,String> mapValues = new HashMap<String, String>();
		int size = record.getCellCount();
		for(int i=0; i<size; i++) {
			TableCell cell = record.getCellAt(i);
			String name = cell.getColumn().getSystemColumnName();
			String value = cell.getValueAsString();
			// A HashMap, so a later cell with the same system column name overwrites an earlier
			// one.
			mapValues.put(name,value);
		}
		return mapValues;
	}

	@SuppressWarnings("unchecked")
	private void fillTableRecord(TableRecord record, Map<String,?> mapValue) throws Exception {
		// Each entry is resolved to a column by name and written into the record; an unknown
		// column throws before any later entries are applied.
		for(Map.Entry<String,?>entry: mapValue.entrySet()) {
			TableCell cell = createCell(entry);
			record.updateCell(cell);
		}
	}
	
	public String getValue() throws Exception {
		Extraction extraction = createExtraction();
		try {
			extraction.reload();
			// With no match the result is an empty string, not null; getCounterValue relies on the
			// parse failing and falling back to 1.
			if(extraction.getRowCount()==0) return "";
			TableRecord record = extraction.getRowAt(0);
			// Only the first matching row is read, and the field must be set before this call.
			TableCell cell = record.getCell(this.field);
			return cell.getValueAsString();
		} finally {
			extraction.close();
		}
	}
	
	public void setValue(String value) throws Exception {
		Map<String,String> mapValues = new HashMap<String, String>();
		// With insert-or-update, either the first matching row is updated or a new row is inserted
		// that carries the parameters plus this field.
		mapValues.put(this.field, value);
		setValues(mapValues, DictionaryValueDefault.MODIFY_INSERT_OR_UPDATE);
	}

	/**
	 * 
	 * @param mapValues
	 * @param modify 0 - добавление и обновление, 1 - только добавление, 2 - только обновление
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String,String> setValues(Map<String,?> mapValues, int modify) throws Exception {
		Map<String,String> result;
		// A fresh connection is used for each call; the outermost finally hands it back to the
		// table.
		DBMS db = this.getTable().openConnection();
		try {
			db.openTransaction();
			try {
				// создаем условия разбора
				Extraction extraction = createExtraction();
				// mutator
				SQLDataMutator mutator = new SQLDataMutator(getTable(), db, getTable().getColumns(), getTable().getColumns());
				try {
					extraction.reload();
					int size = extraction.getRowCount();
					// With MODIFY_INSERT_OR_UPDATE, one or more rows means update and no rows means
					// insert. With MODIFY_UPDATE and no rows, nothing is written. With MODIFY_INSERT,
					// a row is always inserted, even when matching rows exist.
					boolean update = size>0 && (modify==MODIFY_UPDATE || modify==MODIFY_INSERT_OR_UPDATE);
					boolean insert = modify==MODIFY_INSERT || (size==0 && modify==MODIFY_INSERT_OR_UPDATE);
					// update
					if (update) {
						// обновляем экстракцию
						TableRecord record = extraction.getRowAt(0);
						// наполняем record
						fillTableRecord(record, mapValues);
						// Only row 0 is written, even when several rows match the condition.
						mutator.updateRowAt(0, record);
						// Returns the row as it looks after the new values were filled in, keyed
						// by system column name.
						result = createMapValues(record);
					// insert
					} else if(insert) {
						// create record
						TableRecord record = createTableRecord();
						// наполняем record
						fillTableRecord(record, mapValues);
						// insert
						boolean history = getTable().isHistory();
						try {
							// тут включим историчность, если она была выключена.
							getTable().setHistory(true);
							mutator.addRow(record);
						} finally {
							getTable().setHistory(history);
						}
						result = createMapValues(record);
					} else {
						// return old values
						result = new HashMap<String,String>();
						// Nothing is written in this branch. The result merges the parameters
						// first and then mapValues, so on a duplicate key mapValues wins; null
						// values stay null.
						for(Map.Entry<String, ?> entry: getParameters().entrySet()) {
							result.put(entry.getKey(), (entry.getValue()!=null ? entry.getValue().toString() : null));
						}
						for(Map.Entry<String, ?> entry: mapValues.entrySet()) {
							result.put(entry.getKey(), (entry.getValue()!=null ? entry.getValue().toString() : null));
						}
					}
					// commit
					db.commitTransaction();
				} finally {
					// Mutator and extraction are closed before the transaction is closed; if an
					// exception skipped the commit, closeTransaction still runs.
					mutator.close();
					extraction.close();
				}
			} finally {
				db.closeTransaction();
			}
		} finally {
			this.getTable().closeConnection(db);
		}
		return result;	
	}
	
	public void removeRows() throws Exception {
		DBMS db = this.getTable().openConnection();
		try {
			db.openTransaction();
			try {
				// mutator
				SQLDataMutator mutator = new SQLDataMutator(getTable(), db, getTable().getColumns(), getTable().getColumns());
				try {
					ExtractCondition condition = createCondition();
					// Uses the same condition that getValues would use, so it deletes the rows
					// that getValues would have returned.
					mutator.deleteRecord(condition);
					// commit
					db.commitTransaction();
				} finally {
					mutator.close();
				}
			} finally {
				db.closeTransaction();
			}
		} finally {
			this.getTable().closeConnection(db);
		}
	}

	/**
	 * Возвращает значение счетчика, при этом одновременно увеличивает его значение.
	 * 
	 * @return String - следующий номер
	 * @throws Exception - неудавшаяся поптыка увеличения счетчика
	 */
	public String getCounterValue() throws Exception {
		String rc = "1";
		// get old value
		String value = getValue();
		int count;
		try {
			// Example: a stored "41" becomes 42. An empty string or non-numeric text fails to
			// parse, so the counter restarts at 1.
			count = Integer.parseInt(value)+1;
		} catch(Exception e) {
			count = 1;
		}
		rc = ""+count; 
		// set new value
		setValue(rc);
		return rc;
	}
	
	private Extraction createExtraction() throws Exception {
		// создаем условия разбора
		ExtractCondition condition = createCondition();
		// создаем разбор
		return ExtractionFactory.getInstance().extract(getTable(), condition);
	}
	
	private ExtractCondition createCondition() throws Exception {
		// Rebuilt on every call, so changes to parameters or exactSearch take effect immediately.
		return new ExtractCondition(getCells(), isExactSearch()); 
	}
	
	@SuppressWarnings("unchecked")
	private TableRecord createTableRecord() throws Exception {
		// Built over the table's insert columns and pre-filled with the parameters, so the new row
		// matches the search. Values that setValues fills in afterwards overwrite these.
		TableRecord record = new TableRecord(getTable().getInsertColumns());
		// наполняем record
		fillTableRecord(record,getParameters());
		return record;
	}
	
	@SuppressWarnings("unchecked")
	private List<TableCell> getCells() throws Exception {
		List<TableCell> cells = new ArrayList<TableCell>();
		for(Map.Entry<String, ?>entry: getParameters().entrySet()) {
			TableCell cell = createCell(entry);
			cells.add(cell);
		}
		return cells;
	}
	
	@SuppressWarnings("unchecked")
	private TableCell createCell(Map.Entry<String, ?> entry) throws Exception {
		String name = entry.getKey();
		Object val = entry.getValue();
		return createCell(name, val);
	}
	
	private TableCell createCell(String name, Object val) throws Exception {
		TableColumn column = getTable().getColumnByName(name);
		if(column==null) {
			// The table is included in the message so the failing lookup can be identified.
			throw new Exception(MessagesExtUtil.getString("tools.DictionaryValueDefault.incorrectColumnNameInDictionary", name, getTable()));
		}
		// The guard checks the debug level but logs at finest; it also avoids building the string
		// when debug is off.
		if(logger.isDebugEnabled()) {
			logger.finest("create Cell("+column.getColumnName()+") "+val);
		}
		return new TableCell(column,val);
	}
}
