/*
 * Runs a SQL script file. execute resolves filename against the project base directory, drops
 * blank and comment lines, and passes the joined text to executeQuery. executeQuery splits the
 * text on ';' and runs each piece through executeOneQuery inside a transaction on the system DBMS.
 * With breakonerror true (the default) any failure becomes an UpdateException; otherwise it is
 * only logged and the task succeeds. A null filename does nothing.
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

public class SqlExtended extends Task 
{
	private String filename;
	private boolean breakOnError = true;
	
	public void setFilename(String _filename) { filename = _filename; }
	public void setBreakonerror(boolean _breakOnError) {	breakOnError = _breakOnError; }

	@Override
	public void execute() throws UpdateException 
	{
		try 
		{
			if(filename != null)
			{
				File file = Path.resolveFile(filename, project.getBaseDir());
				BufferedReader br = new BufferedReader (new FileReader(file));
				
				StringBuffer sb = new StringBuffer();
				String line;
				try 
				{
					while((line = br.readLine()) != null) 
					{
						// Blank lines are skipped, and so are lines starting with "--" or "rem".
						// The check is case-sensitive and the line is not trimmed first. The rest
						// is joined with newlines into one text.
						if((line.trim().length() == 0) || line.startsWith("--") || line.startsWith("rem")) continue;
						sb.append(line).append("\n");
					}
					
					executeQuery(sb);				
				} 
				finally 
				{
					br.close();
				}
			}	
		} 
		catch (Exception ex) 
		{
			if(breakOnError)
				throw new UpdateException("Произошла ошибка при выполнении sql-сценария: "+ex,ex);					
			else
				log("Произошла ошибка при выполнении sql-сценария: "+ex.getMessage(),1);
		}	
	}	
	
	protected void executeQuery(StringBuffer query) throws SQLException 
	{
		DBMS db = DBMS.getSystemDBMS();
		db.openTransaction();
		// StringTokenizer splits at every ';' character, also inside quoted text, and returns no
		// empty token between two ';' in a row.
		StringTokenizer st = new StringTokenizer(query.toString(),";");
		String oneQuery = null;
		try {
			try {
				while(st.hasMoreTokens())
				{	
					oneQuery = st.nextToken();
					executeOneQuery(oneQuery,db);
				}
			} catch (SQLException ex) {
				// Rollback undoes only the work since the last COMMIT piece, and the message names
				// the failing piece through oneQuery. closeTransaction in the outer finally runs
				// on both the success and the failure path.
				db.rollbackTransaction();
				throw new SQLException("Ошибка при выполнении SQL-сценария в строке "+oneQuery+"\n"+"Ошибка: "+ex.getMessage()+"\n"+ex.getSQLState());
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}

	} 
	
	protected void executeOneQuery(String query,DBMS db) throws SQLException 
	{
		// Whitespace-only pieces, such as the newline after the last ';', are skipped.
		if(query.trim().length() == 0) return;
		// A piece starting with COMMIT, in any case, commits the work so far and opens a new
		// transaction. In "insert A; commit; insert B", A therefore stays stored even if B fails.
		if(query.trim().toUpperCase().startsWith("COMMIT")) 
		{
			db.commitTransaction();
			db.openTransaction();
			return;
		}
		PreparedStatement stmt = db.prepareStatement(query);
		try 
		{
			stmt.execute();
		} 
		finally 
		{
			stmt.close();
		}
	}
}
