/*
 * Writes document rows into one dictionary table chosen by the name attribute. Up to three child
 * SetFields drive it: clear gives the condition for rows to delete, search gives the condition for
 * finding rows to update, and fill gives the values plus a key condition used when there is no
 * search. write runs in one transaction: it deletes first, then updates or inserts each content
 * row according to the modify mode, and commits only when every step succeeds.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.text.MessageFormat;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.priretec.clf.Importance;

/**
 * Запись данных в таблицу словаря: очистка, поиск и заполнение записей
 */
class WriterTable extends AbstactTuning {

	public static final int MODIFY_INSERT_ONLY = 1; // только нарастить
	public static final int MODIFY_UPDATE_ONLY = 2; // только изменить 
	public static final int MODIFY_INSERT_OR_UPDATE = 3; // и изменить иначе нарастить 

	/** Атрибут указывающий является ли операция автоматической */
	private static final String ATTR_AUTOINSERT = "autoSave";

	/** Атрибут указывающий на способ работы со словарем */
	private static final String ATTR_TYPE = "modify";

	private String tableName;

	SetFields conditionDelete;
	SetFields conditionUpdate;
	SetFields axesUpdate;

	ContentFieldInfo content;

	/** Способ работы с данными словаря */
	private int modify;

	private Table table;

	/**
	 * Calling getContent here registers this table's content with the parent's content at once, so
	 * the parent must supply a content object.
	 */
	public void setParent(Tuning parent) {
		super.setParent(parent);
		getContent();
	}

	/**
	 * Each of clear, fill and search is accepted once; after addTuning stores the first, a
	 * repeated element gets null.
	 */
	public Tuning getChildTuning(String name) {
		Tuning tuning = null;
		if (name.equalsIgnoreCase("clear")
				&& conditionDelete == null) {
			tuning = new SetFields();
		} else if (name.equalsIgnoreCase("fill")
				&& axesUpdate == null) {
			tuning = new SetFields();
		} else if (name.equalsIgnoreCase("search")
				&& conditionUpdate == null) {
			tuning = new SetFields();
		}
		return tuning;
	}

	/**
	 * DOM returns an empty string for a missing attribute, so a missing autoSave keeps autoInsert
	 * true. Otherwise only a case-insensitive "true" gives true.
	 */
	public void init(Node xNode) throws Exception {
		Element xWriter = (Element) xNode;
		tableName = xWriter.getAttribute("name");
		String autoSaveValue = xWriter.getAttribute(ATTR_AUTOINSERT);
		String typeValue = xWriter.getAttribute(ATTR_TYPE);
		boolean autoInsert = true;
		if (autoSaveValue != null && autoSaveValue.length() > 0) {
			autoInsert = Boolean.valueOf(autoSaveValue).booleanValue();
		}
		parseType(typeValue, autoInsert);
		super.init(xWriter);
	}

	/**
	 * The autoSave default is set first and is replaced only when modify contains a keyword,
	 * matched as a case-insensitive substring. Example: autoSave="false" with no modify gives 2;
	 * modify="Insert" gives 1 whatever autoSave says; modify="update,insert" gives 3.
	 */
	private void parseType(String value, boolean autoInsert) {
		setModify((autoInsert) ? MODIFY_INSERT_OR_UPDATE
				: MODIFY_UPDATE_ONLY);
		if (value == null || value.length() == 0) {
			return;
		}
		value = value.toLowerCase();
		boolean presentInsert = value.indexOf("insert") >= 0;
		boolean presentUpdate = value.indexOf("update") >= 0;
		if (presentInsert && presentUpdate) {
			setModify(MODIFY_INSERT_OR_UPDATE);
		} else if (presentInsert) {
			setModify(MODIFY_INSERT_ONLY);
		} else if (presentUpdate) {
			setModify(MODIFY_UPDATE_ONLY);
		}
	}

	public int getModify() {
		return modify;
	}

	public void setModify(int modify) {
		this.modify = modify;
	}

	public ContentFieldInfo getContent() {
		if (content == null) {
			content = new ContentFieldInfo();
			getParent().getContent().add(content);
		}
		return content;
	}

	public void setRowInContent(int row) {
		getContent().setRow(row);
		super.setRowInContent(row);
	}

	public boolean isAutoInsert() {
		return getModify() == MODIFY_INSERT_OR_UPDATE;
	}

	public boolean isUpdate() {
		return getModify() == MODIFY_UPDATE_ONLY
				|| getModify() == MODIFY_INSERT_OR_UPDATE;
	}

	public boolean isInsert() {
		return getModify() == MODIFY_INSERT_ONLY
				|| getModify() == MODIFY_INSERT_OR_UPDATE;
	}

	public void write() throws Exception {
		if (logger.isLoggable(Importance.FINEST)) {
			logger.finest("Write dictionary " + getTable() + " start");
		}
		ColumnList columns = getTable().getColumns();
		if (conditionDelete != null) {
			conditionDelete.setColumnList(columns);
		}
		if (conditionUpdate != null) {
			conditionUpdate.setColumnList(columns);
		}
		if (axesUpdate != null) {
			axesUpdate.setColumnList(columns);
		}
		// Delete and update share one transaction. When either throws, commitTransaction is
		// skipped, the error is logged and rethrown, and the connection is still closed.
		DBMS db = getTable().openConnection();
		try {
			db.openTransaction();
			try {
				if (conditionDelete != null) {
					deleteRecord();
				}
				if (axesUpdate != null) {
					updateRecords(db);
				}
				db.commitTransaction();
			} finally {
				db.closeTransaction();
			}
		} catch (Exception exc) {
			logger.severe("Write dictionary error", exc);
			throw exc;
		} finally {
			getTable().closeConnection(db);
			if (logger.isLoggable(Importance.FINEST)) {
				logger.finest("Write dictionary "
						+ getTable() + " finish");
			}
		}
	}

	private void updateRecords(DBMS db) throws Exception {
		SQLDataMutator mutator = new SQLDataMutator(getTable(), db,
				getTable().getColumns(), getTable().getColumns());
		// In multi-line mode every content row is made current in turn: 3 rows run updateRecord
		// for rows 0, 1 and 2, and 0 rows run nothing. Otherwise only the current row is written.
		// The mutator is closed even when a row fails.
		int firstRow = 0;
		int lastRow = content.getRowCount() - 1;
		if (!isMultiLines()) {
			firstRow = lastRow = getContent().getRow();
		}
		try {
			for (int i = firstRow; i <= lastRow; i++) {
				if (isMultiLines()) {
					setRowInContent(i);
				}
				updateRecord(mutator);
			}
		} finally {
			mutator.close();
		}
	}

	private void updateRecord(SQLDataMutator mutator)
			throws Exception {
		TableRecord record = axesUpdate.getRecord();
		// Rows are matched by the search condition when there is one, or else by the fill key
		// condition in the update modes. In insert-only mode without search the condition is null,
		// so a row is always inserted.
		ExtractCondition cond = (conditionUpdate != null)
				? conditionUpdate.getCondition() : (isUpdate())
					? axesUpdate.getConditionKey()
					: null;
		Extraction extractor = ExtractionFactory
				.getInstance().extract(getTable(), cond);
		boolean insertRow = false;
		try {
			if (cond != null) {
				extractor.reload();
				int countRows = extractor.getRowCount();
				// Each matched row is merged with the fill values and key-checked before it goes
				// to the mutator. With no match, or a mode that does not update, a row is inserted
				// only in an insert mode. So in mode 1 a search that finds one row still inserts,
				// and in mode 2 with no match nothing is written.
				if (countRows > 0 && isUpdate()) {
					for (int row = 0; row < countRows; row++) {
						TableRecord readRecord = extractor.getRowAt(row);
						TableRecord updateRecord = getRecord(
								readRecord, record);
						checkKey(updateRecord, readRecord, cond);
						mutator.updateRowAt(0, updateRecord);
					}
				} else if (isInsert()) {
					insertRow = true;
				}
			} else {
				insertRow = true;
			}
			if (insertRow) {
				mutator.addRow(getRecord(null, record));
			}
		} finally {
			extractor.close();
		}
	}

	/**
	 * An update may not change the primary key. The key cells are compared as strings. On a
	 * mismatch the code throws an exception naming the table, both keys and each condition cell,
	 * which stops write before commit.
	 */
	private void checkKey(TableRecord record,
			TableRecord readRecord, ExtractCondition cond) throws Exception {
		TableColumn keyColumn = getTable().getKeyColumn();
		String newKeyValue = record.getCell(keyColumn).getValueAsString();
		String oldKeyValue = readRecord.getCell(keyColumn).getValueAsString();
		if (newKeyValue.equals(oldKeyValue)) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(MessagesExtUtil
				.getString("tools.dictionary.WriteTable.incorrectPrimaryKey",
						getTable(), oldKeyValue, newKeyValue));
		MessageFormat formatSearch = new MessageFormat(
				MessagesExtUtil.getString("tools.dictionary.WriteTable.searchCondition"));
		Iterator it = cond.cellsIterator();
		while (it.hasNext()) {
			TableCell cell = (TableCell) it.next();
			String text = formatSearch.format(
					new Object[]{cell.getColumn(), cell.getValueAsString()});
			buf.append('\n').append(text);
		}		
		throw new Exception(buf.toString());
	}

	private void deleteRecord() throws Exception {
		// Removes every row matching the clear condition by deleting row 0 until the extraction
		// reports no rows, so the loop ends only if each delete lowers the count.
		ExtractCondition cond = conditionDelete.getCondition();
		Extraction records = ExtractionFactory
				.getInstance().extract(getTable(), cond);
		try {
			records.reload();
			while (records.getRowCount() > 0) {
				records.deleteRowAt(0);
			}
		} finally {
			records.close();
		}
	}

	/**
	 * Looked up by name on first use and cached afterwards.
	 */
	Table getTable() {
		if (table == null) {
			table = DictRegistry.getInstance().getTableByName(tableName);
		}
		return table;
	}

	/**
	 * Builds a record with one cell per table column. Each cell comes from modified, or from
	 * delivered when modified has none, and columns in neither keep a fresh cell. Example: if fill
	 * sets NAME and the read row holds ID and NAME, the result takes ID from the read row and NAME
	 * from fill. For inserts, delivered is null.
	 */
	private TableRecord getRecord(
			TableRecord delivered, TableRecord modified) {
		TableRecord result = createUpdateRecord();
		Iterator it = result.getCells();
		while (it.hasNext()) {
			TableColumn column = ((TableCell) it.next()).getColumn();
			TableCell cell = modified.getCell(column);
			if (cell == null && delivered != null) {
				cell = delivered.getCell(column);
			}
			if (cell != null) {
				result.updateCell(cell);
			}
		}
		return result;
	}

	private TableRecord createUpdateRecord() {
		TableRecord result = new TableRecord();
		Iterator it = getTable().getColumns().iterator();
		while (it.hasNext()) {
			TableColumn column = (TableColumn) it.next();
			TableCell cell = new TableCell(column);
			result.addCell(cell);
		}
		return result;
    }

	protected void addTuning(Tuning tuning) {
		super.addTuning(tuning);
		String name = tuning.getTuningName();
		if (name.equalsIgnoreCase("clear")
				&& conditionDelete == null) {
			conditionDelete = (SetFields) tuning;
		} else if (name.equalsIgnoreCase("fill")
				&& axesUpdate == null) {
			axesUpdate = (SetFields) tuning;
		} else if (name.equalsIgnoreCase("search")
				&& conditionUpdate == null) {
			conditionUpdate = (SetFields) tuning;
		}
	}

}
