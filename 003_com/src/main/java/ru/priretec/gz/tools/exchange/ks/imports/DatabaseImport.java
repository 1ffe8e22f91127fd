/*
 * Copies each configured table from a source `Database` into `targetDB` as an upsert keyed on the
 * table's key columns. `doImport` opens the source and imports the tables one by one. A failing
 * table is logged and the loop moves on to the next, and the source is closed in every case. For
 * each table, the target name is looked up in the `sync` table, the prefix is added, and every
 * source row is either updated or inserted depending on whether its key already exists. Each
 * written row also gets the import time, `pakage` and `message` in the configured date, package
 * and message columns.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Database;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class DatabaseImport extends Import {
	private static final Log LOG = Log.getLogger(DatabaseImport.class.getName());
	
	protected Database sourceDB;

 	public DatabaseImport(Database sourceDB, DBMS targetDB,
			String sync, List<Table> tables, String prefix, String dateField,
			String packageField, String messageField) {
 		super(targetDB, sync, tables, prefix, dateField, packageField, messageField);
 		this.sourceDB = sourceDB;
	}

	public void doImport(String pakage, String message) throws Exception {
		sourceDB.open();
		try {
			for (Table table : tables) {
				try {
					importTable(table, pakage, message); 
				} catch (Exception e) {
					// Logging instead of rethrowing lets the remaining tables import; rows of the
					// failed table committed in earlier batches stay in the target.
					LOG.severe(e.getMessage(), e);
				}
			}
		} finally {
			sourceDB.close();
		}
	}

	private void importTable(Table sourceTable, String pakage, String message) throws Exception {
		LOG.finest("importing database");
		String sourceTablename = sourceTable.getName();
		// A table missing from the source is skipped with only a warning.
		if (sourceDB.containsTable(sourceTablename)) {
			String targetTablename = getTargetTablename(sourceTablename);
			// The prefix is added after the mapping: source `ABC` mapped to `XYZ` with prefix `T_`
			// is written to `T_XYZ`.
			targetTablename = prefix + targetTablename;
			LOG.finest("importing table: '" + sourceTablename + "' -> '" + targetTablename + "'" );
			
			int insertCount = 0, updateCount = 0;
			String sourceQuery = "SELECT * FROM " + sourceTablename;
			Statement sourceStatement = sourceDB.createStatement();
			try {
				ResultSet sourceResultSet = sourceStatement.executeQuery(sourceQuery);
				try {
					while (sourceResultSet.next()) {
						List<String> keys = sourceTable.getKeys();
						List<Object> keyValues = getKeyValues(sourceResultSet, keys);
						// Whether a row is updated or inserted depends only on its key existing in
						// the target, so rerunning an import overwrites rows rather than
						// duplicating them.
						boolean isUpdated = isForUpdate(targetTablename, keys, keyValues);
						if (isUpdated) {
							updateTargetRow(targetTablename, sourceResultSet, keys, keyValues, pakage, message);
							updateCount++;
						} else {
							insertTargetRow(targetTablename, sourceResultSet, keys, keyValues, pakage, message);
							insertCount++;
						}
						// Inserts and updates count together, so a commit happens after every
						// 100th written row. With 250 rows, commits happen at 100 and 200, and the
						// commit after the loop covers the last 50.
						if ((insertCount + updateCount) % 100 == 0)
							targetDB.commitTransaction();
					}
					targetDB.commitTransaction();
				} finally {
					sourceResultSet.close();
				}
			} finally {
				sourceStatement.close();
			}
			LOG.finest("imported " + insertCount + " rows, updated " + updateCount + " rows, total " +
					(insertCount + updateCount) + " rows");
		} else {
			LOG.warning("table '" + sourceTablename + "' not found at source databalse");
		}
	}

	/**
	 * Reads the mapping from the `sync` table in the source database: the trimmed `spr` value of
	 * the first row whose `cursor` equals the source table name. With no matching row, the source
	 * name itself is used.
	 */
	private String getTargetTablename(String sourceTablename) throws Exception {
		PreparedStatement preparedStatement = sourceDB.prepareStatement("SELECT spr FROM " + sync + " WHERE cursor=?");
		try {
			preparedStatement.setString(1, sourceTablename);
			ResultSet resultSet = preparedStatement.executeQuery();
			try {
				return (resultSet.next()) ? resultSet.getString("spr").trim() : sourceTablename;
			} finally {
				resultSet.close();
			}
		} finally {
			preparedStatement.close();
		}
	}

	/**
	 * Values are read in the order of `keys`, so position n here matches key n; `indexOfKey`
	 * relies on this. The returned list is read-only.
	 */
	private List<Object> getKeyValues(ResultSet sourceResultSet, List<String> keys) throws Exception {
		List<Object> keyValues = new ArrayList<Object>(keys.size());
		for (String key : keys) {
			keyValues.add(sourceResultSet.getObject(key));
		}
		return Collections.unmodifiableList(keyValues);
	}

	/**
	 * With no key columns every row is treated as new and inserted. Otherwise the query is `SELECT
	 * 1 FROM t WHERE "K1"=? AND "K2"=?`, and the result is true if at least one row matches. Key
	 * names are quoted, so they must match the target column names exactly.
	 */
	private boolean isForUpdate(String table, List<String> keys, List<Object> keyValues) throws Exception {
		if (keys.isEmpty())
			return false;
		StringBuffer query = new StringBuffer("SELECT 1 FROM ").append(table).append(" WHERE ");
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			query.append("\"").append(key).append("\"").append("=?");
			if (iterator.hasNext())
				query.append(" AND ");
		}
		PreparedStatement statement = targetDB.prepareStatement(query.toString());
		try {
			int i = 1;
			for (Object keyValue : keyValues) {
				statement.setObject(i, keyValue);
				i++;
			}
			ResultSet resultSet = statement.executeQuery();
			try {
				return resultSet.next();
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Column names come from the source metadata, upper-cased and quoted, followed by the three
	 * import columns. Two source columns therefore give five placeholders.
	 */
	private void insertTargetRow(String table, ResultSet sourceResultSet, List<String> keys, List<Object> keyValues,
			String pakage, String message) throws Exception {
		StringBuffer query = new StringBuffer("INSERT INTO ").append(table).append(" (");
		StringBuffer parameters = new StringBuffer();
		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int columnCount = sourceMetaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String column = sourceMetaData.getColumnName(i).toUpperCase();
			query.append("\"").append(column).append("\", ");
			parameters.append("?, ");
		}
		
		query.append("\"").append(dateField).append("\", \"").append(packageField).append("\", \"")
			.append(messageField).append("\"");
		parameters.append("?, ?, ?");
		
		query.append(") VALUES (").append(parameters).append(")");
		
		PreparedStatement targetStatement = targetDB.prepareStatement(query.toString());
		try {
			// `i` lives outside the loop because afterwards it equals `columnCount + 1`, the
			// position of the first import column.
			int i;
			for (i = 1; i <= columnCount; i++) {
				String columnName = sourceMetaData.getColumnName(i).toUpperCase();
				int index = indexOfKey(keys, columnName);
				// Key columns are matched by name ignoring case and reuse the values already read
				// for the existence check; other columns are read by position.
				Object value = index > -1 ? keyValues.get(index) : sourceResultSet.getObject(i);
				targetStatement.setObject(i, value);
			}
			
			//import date
			targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			//package
			targetStatement.setString(i++, pakage);
			//mesage
			targetStatement.setString(i, message);

			targetStatement.executeUpdate();
		} finally {
			targetStatement.close();
		}
	}

	/**
	 * Builds `UPDATE t SET` with every source column and the three import columns, then `WHERE` on
	 * the key columns. Parameters are bound in that same order: three columns and one key give
	 * seven parameters, with the key value at position 7.
	 */
	private void updateTargetRow(String table, ResultSet sourceResultSet, List<String> keys, List<Object> keyValues,
			String pakage, String message) throws Exception {		
		StringBuffer query = new StringBuffer("UPDATE ").append(table).append(" SET ");
		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int columnCount = sourceMetaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String column = sourceMetaData.getColumnName(i).toUpperCase();
			query.append("\"").append(column).append("\"=?, ");
		}
		
		query.append("\"").append(dateField).append("\"=?, \"").append(packageField).append("\"=?, \"")
			.append(messageField).append("\"=?");
		
		query.append(" WHERE ");
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			query.append("\"").append(key).append("\"=?");
			if (iterator.hasNext())
				query.append(" AND ");
		}
		
		PreparedStatement targetStatement = targetDB.prepareStatement(query.toString());
		try {
			int i;
			for (i = 1; i <= columnCount; i++) {
				String columnName = sourceMetaData.getColumnName(i).toUpperCase();
				int index = indexOfKey(keys, columnName);
				Object value = index > -1 ? keyValues.get(index) : sourceResultSet.getObject(i);
				targetStatement.setObject(i, value);
			}
			
			//updated import date
			targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			//updated package
			targetStatement.setString(i++, pakage);
			//updated mesage
			targetStatement.setString(i++, message);
			
			// Key values are bound last and in `keys` order, matching the order of the WHERE
			// clause.
			for (Object keyValue : keyValues) {
				targetStatement.setObject(i, keyValue);
				i++;
			}

			targetStatement.executeUpdate();
		} finally {
			targetStatement.close();
		}
	}

	/**
	 * Returns the position of the first key equal to `name` ignoring case, or -1 when none
	 * matches.
	 */
	private int indexOfKey(List<String> keys, String name) {
		int index = 0;
		for (String key : keys) {
			if (name.equalsIgnoreCase(key))
				return index;
			index++;
		}
		return -1;
	}
}
