/*
 * Runs a SQL script file as an update task. execute resolves the file against the project base
 * directory, keeps its non-blank, non-comment lines and passes the text to executeQuery.
 * executeQuery splits the text on ';' and runs each piece in one transaction on the system DBMS. A
 * piece starting with COMMIT commits and opens a fresh transaction. On a failing statement the
 * open transaction is rolled back and an SQLException names the statement.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;
import com.priretec.util.fs.Path;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class SqlRun extends Task {

	private String filename;
	/**
	 * Defaults to true, so script errors abort the update unless the setter turns this off.
	 */
	private boolean breakOnError = true;

	public void setFilename(String _filename) {
		this.filename = _filename;
	}

	public void setBreakonerror(boolean _breakOnError) {
		this.breakOnError = _breakOnError;
	}

	public void execute() throws UpdateException {

		try {

			// With no filename set the task does nothing.
			if (filename != null) {

				File file = Path.resolveFile(filename, project.getBaseDir());
				
				BufferedReader br = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				
				try {
					String line;
					
					while( (line = br.readLine()) != null ) {
						// Only lines starting exactly with "--" or lowercase "rem" in the first
						// column count as comments. Kept lines are joined with newlines, so only ';'
						// separates statements.
						if(line.trim().length() != 0 && !line.startsWith("--") && !line.startsWith("rem") ) {
							sb.append(line).append("\n");
						}
					}
					
					executeQuery(sb);
					
				} finally {
					br.close();
				}
			}

		} catch (Exception ex) {
			// When breakOnError is false the error is only logged and the update goes on.
			if (breakOnError) {
				throw new UpdateException(
				                          "Произошла ошибка при выполнении sql-сценария: "
				                              + ex, ex);
			}
			log("Произошла ошибка при выполнении sql-сценария: "
			                + ex.getMessage(), 1);
		}

	}

	protected void executeQuery(StringBuffer query) throws SQLException {

        DBMS db = DBMS.getSystemDBMS();

        db.openTransaction();
        boolean okTransaction = true;

        // Example: "A;\nB;\n" yields tokens "A", "\nB" and "\n"; the last is blank and skipped by
        // executeOneQuery.
        StringTokenizer st = new StringTokenizer(query.toString(), ";");
        String oneQuery = null;
		try {
			try {
				while (st.hasMoreTokens()) {
				    oneQuery = st.nextToken();
				    executeOneQuery(oneQuery, db);
				}
			} catch (SQLException ex) {
				okTransaction = false;
				// Undoes only work done since the last COMMIT piece, which is already committed.
				db.rollbackTransaction();
	        	throw  new SQLException("Ошибка при выполнении SQL-сценария в строке " + oneQuery
	        			+ "\nОшибка: " + ex.getMessage() + "\n" + ex.getSQLState());
			}
	        if (okTransaction) {
	            db.commitTransaction();
	        }
		} finally {
			// Runs after both commit and rollback.
			db.closeTransaction();
		}

	}
	
	protected void executeOneQuery(String query, DBMS db) throws SQLException {
		if(query.trim().length() == 0) {
			return;
		}
		else if(query.trim().toUpperCase().startsWith("COMMIT")) {
		    db.commitTransaction();
		    db.openTransaction();
			return;
		}
		
	    PreparedStatement stmt = db.prepareStatement(query);
	    try {
	    	stmt.execute();
	    } finally {
	      stmt.close();
	    }
	}
}
