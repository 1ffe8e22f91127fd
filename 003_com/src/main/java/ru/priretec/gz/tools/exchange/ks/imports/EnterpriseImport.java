/*
 * Loads every row of a named source table into the fixed table `T_KS_IN_ENTERPRISE`, inserting
 * only and never checking for existing rows. A single prepared insert is reused for all rows. Each
 * row takes `account`, `date` and `summa` from the source together with the import time, package
 * and message. Commits happen every 100 rows and once at the end, and the source database is
 * closed even when the copy fails.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Database;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class EnterpriseImport extends Import {
	private static final Log LOG = Log.getLogger(EnterpriseImport.class.getName());
	
	protected Database sourceDB;

 	public EnterpriseImport(Database sourceDB, DBMS targetDB,
			String sync, List<Table> tables, String prefix, String dateField,
			String packageField, String messageField) {
 		super(targetDB, sync, tables, prefix, dateField, packageField, messageField);
 		this.sourceDB = sourceDB;
	}

	public void doImport(String pakage, String message, String sourceTablename) throws Exception {
		String targetTablename = "T_KS_IN_ENTERPRISE";
		LOG.finest("importing table: '" + sourceTablename + "' -> '" + targetTablename + "'" );

		sourceDB.open();
		int insertCount = 0, updateCount = 0;
		try {
			String sourceQuery = "SELECT * FROM " + sourceTablename;
			// The six placeholders follow this column order, which `insertEnterpriseTargetRow`
			// binds positionally.
			String targetQuery = "INSERT INTO " + targetTablename + " (import_date, account, date_, summa, " +
				"\"" + packageField + "\", \"" + messageField + "\") VALUES (?, ?, ?, ?, ?, ?)";
			Statement sourceStatement = sourceDB.createStatement();
			try {
				// Prepared once per import and rebound for each row instead of being rebuilt per
				// row.
				PreparedStatement targetStatement = targetDB.prepareStatement(targetQuery);
				try {
					ResultSet sourceResultSet = sourceStatement.executeQuery(sourceQuery);
					try {
						while (sourceResultSet.next()) {
							insertEnterpriseTargetRow(targetStatement, sourceResultSet, pakage, message);
							insertCount++;
							// The commit fires after every 100 inserted rows; the commit after the
							// loop writes the remainder.
							if ((insertCount + updateCount) % 100 == 0)
								targetDB.commitTransaction();
						}
						targetDB.commitTransaction();
					} finally {
						sourceResultSet.close();
					}
				} finally {
					targetStatement.close();
				}
			} finally {
				sourceStatement.close();
			}
		} finally {
			sourceDB.close();
		}
		LOG.finest("imported " + insertCount + " rows, updated " + updateCount + " rows, total " +
				(insertCount + updateCount) + " rows");
	}

	/**
	 * Source columns are read by name and bound with explicit SQL types VARCHAR, DATE and NUMERIC,
	 * which also gives a null value a declared type.
	 */
	private void insertEnterpriseTargetRow(PreparedStatement targetStatement,
			ResultSet sourceResultSet, String pakage, String message) throws Exception {
		int i = 1;
		//import date
		targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		//account
		targetStatement.setObject(i++, sourceResultSet.getObject("account"), Types.VARCHAR);
		//date
		targetStatement.setObject(i++, sourceResultSet.getObject("date"), Types.DATE);
		//summa
		targetStatement.setObject(i++, sourceResultSet.getObject("summa"), Types.NUMERIC);
		//package
		targetStatement.setObject(i++, pakage);
		//mesage
		targetStatement.setObject(i, message);

		targetStatement.executeUpdate();
	}
}
