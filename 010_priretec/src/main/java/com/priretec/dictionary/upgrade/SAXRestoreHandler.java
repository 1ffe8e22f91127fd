/*
 * Replays an XML replication stream into dictionary tables as a SAX handler. A table or tableQRef
 * element resolves the table through DictRegistry and opens a connection and an SQLDataMutator for
 * it. Field elements become cells of the current record, or of the key condition inside a where
 * element. The closing insert, delete, deleteAll or update element applies the change when the
 * table is replicated. Per-record failures are collected in messageLog so parsing continues, and
 * they are raised as one SAXParseException when the root element ends.
 */
package com.priretec.dictionary.upgrade;

import com.priretec.common.AbstractSAXRestoreHandler;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.ERecordNotFound;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.RestoreDataMutator;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.EUnknownTableName;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXRestoreHandler extends AbstractSAXRestoreHandler
		implements SAXRestoreHandlerErrorMsg {

	private DictRegistry registry;

	private DBMS db;
	/**
	 * Null while no table element is open; end tags other than the root are then ignored, and so
	 * are field starts.
	 */
	private Table currentTable;
	private RestoreDataMutator mutator;
	/**
	 * Created at each insert, delete or update start and reset to null after insert and update; a
	 * deleteAll element never creates one.
	 */
	private TableRecord record;
	private TableColumn currentColumn;
	/**
	 * Holds one line per failed operation; if it is non-empty when the root element ends, its
	 * whole text becomes the parse error.
	 */
	private StringBuffer messageLog;

	private String tagTable = "table";

	/**
	 * Create empty SAXRestoreHandler link to all table.
	 */
	public SAXRestoreHandler() {
		super();
		text = new StringBuffer();
		whereFields = new ArrayList<TableCell>();
		messageLog = new StringBuffer();
		registry = DictRegistry.getInstance();
	}

	/**
	 * Create SAXRestoreHandler with the given _tagTable value.
	 * 
	 * @param _tagTable
	 */
	public SAXRestoreHandler(String _tagTable) {
		this();
		tagTable = _tagTable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs)
			throws SAXException
	{
		if (TAG_TABLE.equals(name) || "tableQRef".equals(name)) {
			doStartTable(attrs);
		} else if (TAG_INSERT.equals(name) || TAG_DELETE.equals(name) || TAG_UPDATE.equals(name)) {
			record = new TableRecord();
			whereFields.clear();
		} else if (name.equals(TAG_WHERE)) {
			inWhere = true;
		} else if (TAG_FIELD.equals(name)) {
			doStartField(attrs);
		}
		clearText();
	}

	private void doStartField(Attributes attrs) throws SAXParseException {
		if (null == currentTable) {
			return /* иначе не интересна */;
		}
		String columnName = attrs.getValue(ATTR_NAME);
		currentColumn = currentTable.getColumnByName(columnName);
		// An unknown column aborts the parse; the table is closed first so its mutator and
		// connection are released.
		if (null == currentColumn) {
			String string = Messages.getString(ERROR_MISSFIELD);
			String message = MessageFormat.format(string, currentTable, columnName);
			doEndTable();
			throw new SAXParseException(message, locator);
		}
	}

	/**
	 * On an unknown name it throws without touching any connection. Any other failure, such as
	 * opening the connection or building the mutator, closes a connection that may already be open
	 * and chains the original cause.
	 */
	private void doStartTable(Attributes attrs) throws SAXParseException {
		String tableName = attrs.getValue(ATTR_NAME);
		try {
			currentTable = registry.getTableByName(tableName);
			db = currentTable.openConnection();
			ColumnList columns = currentTable.getColumns();
			mutator = new SQLDataMutator(currentTable, db, columns, columns);
		} catch (EUnknownTableName ex) {
			String string = Messages.getString(ERROR_NULLDIC);
			throw new SAXParseException(MessageFormat.format(string, tableName), locator);
		} catch (Exception ex) {
			closeConnection();
			String string = Messages.getString(ERROR_OPENDIC);
			SAXParseException saxParseException = new SAXParseException(MessageFormat.format(string,
					tableName), locator);
			throw ((SAXParseException) saxParseException.initCause(ex));
		}
	}

	private void closeConnection() {
		if (null != db) {
			try {
				currentTable.closeConnection(db);
			} catch (Exception ignore) {
			}
			db = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// Checked before the currentTable test so collected errors are raised even when no table
		// is open.
		if (TAG_ROOT.equals(name) && 0 < messageLog.length()) {
			throw new SAXParseException(messageLog.toString(), locator);
		}
		if (null == currentTable) {
			return /* иначе не интересны далльнейшие действия */;
		}
		if (TAG_TABLE.equals(name) || "tableQRef".equals(name)) {
			doEndTable();
		} else if (TAG_WHERE.equals(name)) {
			inWhere = false;
		} else if (TAG_FIELD.equals(name)) {
			doEndField();
		} else if (TAG_INSERT.equals(name)) {
			// Progress advances once per finished operation, whether or not the table is
			// replicated or the operation succeeded.
			doInsert();
			nextIndicator();
		} else if (TAG_DELETE.equals(name)) {
			doDelete();
			nextIndicator();
		} else if (TAG_DELETE_ALL.equals(name)) {
			doDeleteAll();
			nextIndicator();
		} else if (TAG_UPDATE.equals(name)) {
			doUpdate();
			nextIndicator();
		}
		clearText();
	}

	/**
	 * Works as an upsert: missing columns are filled, then rows matching the where cells are
	 * updated, and if ERecordNotFound reports no match the record is inserted instead. Other
	 * failures go to the log, and record and condition are reset in every case.
	 */
	private void doUpdate() {
		if (currentTable.isReplicate()) {
			addEmptyCell();
			try {
				try {
					mutator.updateRecord(record, new ExtractCondition(whereFields));
				} catch (ERecordNotFound ex) {
					mutator.insertRecord(record);
				}
			} catch (Exception ex) {
				appendMessage(Messages.getString(ERROR_UPDATEDIC), ex, false);
			}
		}
		record = null;
		whereFields.clear();
	}

	/**
	 * The condition has no cells, and ERecordNotFound means there was nothing to delete. The log
	 * entry is flagged so it does not read the record, which deleteAll never creates.
	 */
	private void doDeleteAll() {
		if (currentTable.isReplicate()) {
			try {
				try {
					mutator.deleteRecord(new ExtractCondition());
				} catch (ERecordNotFound ex) {/* ни чего страшного */}
			} catch (Exception ex) {
				String string = Messages.getString(ERROR_DELETING);
				appendMessage(string, ex, true);
			}
		}
	}

	private void doDelete() {
		if (currentTable.isReplicate()) {
			try {
				try {
					mutator.deleteRecord(new ExtractCondition(whereFields));
				} catch (ERecordNotFound ex) {/* ни чего страшного */}
			} catch (Exception ex) {
				appendMessage(Messages.getString(ERROR_DELETING), ex, false);
			}
		}
		whereFields.clear();
	}

	private void doInsert() {
		if (currentTable.isReplicate()) {
			try {
				addEmptyCell();
				mutator.insertRecord(record);
			} catch (Exception ex) {
				appendMessage(Messages.getString(ERROR_ADDINDIC), ex, false);
			}
		}
		record = null;
	}

	/**
	 * The cell takes the text gathered for this field; inside where it joins the condition,
	 * otherwise the record, which must exist from the enclosing insert, delete or update start.
	 */
	private void doEndField() {
		TableCell cell = new TableCell(currentColumn, text.toString());
		if (!inWhere) {
			record.addCell(cell);
		} else {
			whereFields.add(cell);
		}
		currentColumn = null;
	}

	private void doEndTable() {
		if (null != mutator) {
			try {
				mutator.close();
			} catch (Exception ignore) {
			}
			mutator = null;
		}
		closeConnection();
		currentTable = null;
	}

	/**
	 * Adds a cell for each column the record lacks: no value for a nullable column, an empty
	 * string otherwise. With A nullable, B not, and only A present, B gets an empty string.
	 */
	private void addEmptyCell() {
		ColumnList columns = currentTable.getColumns();
		for (Iterator it = columns.iterator(); it.hasNext();) {
			TableColumn column = (TableColumn) it.next();
			if (null == record.getCell(column)) {
				TableCell cell =
						(column.isSqlNullable()) ? new TableCell(column)
								: new TableCell(column, "");
				record.addCell(cell);
			}
		}
	}

	/**
	 * Appends one entry: dictionary label, table system name, error text, identifying cells and
	 * exception text. Entries after the first start on a new line.
	 */
	private void appendMessage(String _text, Exception exc, boolean isDeleteAll) {
		if (0 < messageLog.length()) {
			messageLog.append('\n');
		}
		messageLog.append(Messages.getString(DIC));
		messageLog.append(currentTable.getSystemName());
		messageLog.append(". ");
		messageLog.append(_text);
		messageLog.append('.');
		// Skipped for deleteAll because record may be null there.
		if (!isDeleteAll) {
			TableColumn key = currentTable.getKeyColumn();
			TableCell keyCell = (null != key) ? record.getCell(key) : null;
			if (null != keyCell) {
				appendMessage(keyCell);
			}
			// The key column is skipped here when it was already printed from the record.
			for (Iterator it = whereFields.iterator(); it.hasNext();) {
				TableCell cell = (TableCell) it.next();
				// Example: for an update whose record holds key ID and whose condition holds ID
				// and CODE, ID is printed once from the record and only CODE from the condition.
				if (cell.getColumn() != key || null == keyCell) {
					appendMessage(cell);
				}
			}
		}
		String msg = exc.getMessage();
		if (null == msg) {
			msg = exc.toString();
		}
		messageLog.append(Messages.getString(ERROR)).append(msg);
	}

	/**
	 * Writes the column label, name, value label and value, closed by a double quote and a period.
	 */
	private void appendMessage(TableCell cell) {
		messageLog.append(Messages.getString(COLUMN));
		messageLog.append(cell.getColumn().getColumnName());
		messageLog.append(Messages.getString(VAL));
		messageLog.append(cell.getValue());
		messageLog.append("\".");
	}

	@Override
	public String toString() {
		return "SAXRestoreHandler{\n" + " registry=" + registry + "\n" + ", db=" + db + "\n"
				+ ", currentTable=" + currentTable + "\n" + ", mutator=" + mutator + "\n"
				+ ", record=" + record + "\n" + ", currentColumn=" + currentColumn + "\n"
				+ ", messageLog=" + messageLog + "\n" + ", tagTable='" + tagTable + '"' + '}';
	}

	private IProgressIndicator progressIndicator;
	private int progressCount = 0;

	/**
	 * size should match the number of ticks: one per insert, delete, deleteAll or update that ends
	 * while a table is open.
	 */
	public void setProgressIndicator(IProgressIndicator progressIndicator, int size) {
		this.progressIndicator = progressIndicator;
		if (progressIndicator != null) {
			progressIndicator.setSize(size);
		}
	}

	private void nextIndicator() {
		if (progressIndicator != null) {
			progressIndicator.setProgress(++progressCount);
		}
	}

}
