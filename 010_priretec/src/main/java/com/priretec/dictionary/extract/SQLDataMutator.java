/*
 * Applies record changes to the database through insert, update and delete queries built for the
 * table. Each query is created on first use and then reused. Row-based calls ignore the row index
 * and match the record by its key cell. Update and delete throw ERecordNotFound when no row is
 * affected. The base class is called only after the database call succeeds. Close releases only
 * the queries that were created.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.extract.query.DeleteQuery;
import com.priretec.dictionary.extract.query.InsertQuery;
import com.priretec.dictionary.extract.query.UpdateQuery;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

/**
 * SQL-Data Mutator.
 */
public class SQLDataMutator extends DefaultDataMutator implements RestoreDataMutator {

	private InsertQuery insertQuery;
	private DeleteQuery deleteQuery;
	private UpdateQuery updateQuery;

	private final DBMS db;
	private final ColumnList updateColumns;
	private final ColumnList insertColumns;

	/**
	 * Constructor
	 * @param table - table
	 * @param db - data base
	 * @throws Exception
	 */
	public SQLDataMutator(Table table, DBMS db) throws Exception {
		// By default, the table's own update and insert column lists are used.
		this(table, db, table.getUpdateColumns(), table.getInsertColumns());
	}

	/**
	 * Constructor
	 * @param table - table
	 * @param db - data base
	 * @param updateColumns - columns for update
	 * @param insertColumns - columns for insert
	 * @throws Exception
	 */
	public SQLDataMutator(Table table, DBMS db, ColumnList updateColumns, ColumnList insertColumns) throws Exception {
		super(table);
		this.db = db;
		this.updateColumns = updateColumns;
		this.insertColumns = insertColumns;
	}

	@Override
    public void addRow(TableRecord data) throws Exception {
		// Identifiers are generated before the insert so that they are part of the inserted row.
		data.generateIdentifiers();
		insertRecord(data);
		// Skipped if the insert throws, so the base class sees only rows that were stored.
		super.addRow(data);
	}

	@Override
    public void deleteRowAt(int row, TableRecord data) throws Exception {
		deleteRecord(getKeyCondition(data));
		super.deleteRowAt(row, data);
	}

	@Override
    public void updateRowAt(int row, TableRecord data) throws Exception {
		updateRecord(data, getKeyCondition(data));
		super.updateRowAt(row, data);
	}

	private ExtractCondition getKeyCondition(TableRecord data) {
		// Matches rows whose key column equals this record's key cell.
		return new ExtractCondition(data.getCell(table.getKeyColumn()));
	}

	@Override
    public void insertRecord(TableRecord data) throws Exception {
		getInsertQuery().execute(data);
	}

	private InsertQuery getInsertQuery() throws Exception {
		if (insertQuery == null) {
			insertQuery = new InsertQuery(table, db, insertColumns);
		}
		return insertQuery;
	}

	@Override
    public void deleteRecord(ExtractCondition cond) throws Exception {
		// The query returns the number of affected rows; 0 means no row had that key.
		if (getDeleteQuery().execute(cond) == 0) {
			throw new ERecordNotFound();
		}
	}

	private DeleteQuery getDeleteQuery() {
		if (deleteQuery == null) {
			deleteQuery = new DeleteQuery(table, db);
		}
		return deleteQuery;
	}

	@Override
    public void updateRecord(TableRecord data, ExtractCondition cond) throws Exception {
		if (getUpdateQuery().execute(data, cond) == 0) {
			throw new ERecordNotFound();
		}
	}

	private UpdateQuery getUpdateQuery() {
		if (updateQuery == null) {
			updateQuery = new UpdateQuery(table, db, updateColumns);
		}
		return updateQuery;
	}

	/**
	 * Закрытие созданных запросов
	 */
	@Override
    public void close() throws Exception {
		// Each query is created lazily, so any of them may still be null.
		if (insertQuery != null) {
			insertQuery.close();
		}
		if (deleteQuery != null) {
			deleteQuery.close();
		}
		if (updateQuery != null) {
			updateQuery.close();
		}
	}
}
