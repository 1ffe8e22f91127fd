/*
 * Brings the database schema from the version stored in Versioning up to the target set by
 * setToversion. execute first reads the current version and the database ID, and stops at once
 * when the database is already at or past the target. Otherwise it picks the SQL scripts whose
 * names carry this ID and cover the version range, and drops those already recorded in the done
 * log. It runs the rest one by one, rewrites the log, and finally stores the target version.
 * getDBVersions fills the version and ID fields that the file filter reads, so it must run before
 * the list is built.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.rupdate.pd.task.tasks.Sql;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Runs SQL update scripts for this database's ID and version range, keeps their names in
 * Config/dbupdate.log of the program's folder (courier.dir), then writes the target version to Versioning.
 */
public class UpdateDB extends Task {
	private static final String sqlLogFileName = "dbupdate.log";
	private String sqlDirName = "Database/Update";
	private String toversion;

	private String databaseID;
	/**
	 * Target version from setToversion; the two fields ending in DB hold the version read from
	 * Versioning.
	 */
	private int structureMajor;
	private int structureMinor;
	private int structureMajorDB;
	private int structureMinorDB;

	/**
	 * Script file names without path, each mapped to "Done"; loaded from the log and saved back so
	 * a recorded script is not run again.
	 */
	private ConfigProp  doneFileNames;

	public void setSqldir(String _dirname) {
		if (_dirname == null || _dirname.equals("") ) return;
		sqlDirName = _dirname;
	}

	/**
	 * The text before the first dot is skipped: "3.7.12" gives major 7 and minor 12. A value with
	 * fewer than two dots or with non-numeric parts throws here.
	 */
	public void setToversion(String _toversion) {
		toversion = _toversion;
		int ind = toversion.indexOf('.');
		int ind2 = toversion.indexOf('.', ind + 1);
		structureMajor = Integer.valueOf(toversion.substring(ind + 1, ind2).trim());
		structureMinor = Integer.valueOf(toversion.substring(ind2 + 1).trim());
	}

	public void execute() throws UpdateException {
		DBMS db = (DBMS) project.getUserBean("courier.database");
		DBMSObject.setDBMS(db);
		// A false result means the database is already at or past the target (or the query gave no
		// result), so no script runs and the log is left as it is.
		if (!getDBVersions(db)) return;

		try {
			doneFileNames = getDoneFileNames();
			File[] list = getFileListToExecute();
			if (list != null) {
				for (int i = 0; i < list.length; i++)
				{
					// A Sql of its own for each script: a Sql opens its CONNECT only for the first file it runs.
					Sql sql = new Sql();
					sql.setProject(getProject());
					sql.setFilename(list[i].getPath());
					sql.execute();
					// Recorded only after sql.execute returns, so a script that throws stays
					// unrecorded and is tried again on the next run.
					doneFileNames.put(list[i].getName(), "Done");
				}
			}
			// null only when the update folder cannot be listed: no script ran, so the version stays.
			else throw new UpdateException("Не удалось прочитать каталог обновлений: " + sqlDirName);
		} catch (Exception e) {
			throw new UpdateException(e);
		} finally {
			// Runs even after a failed script, so scripts that finished before the failure still
			// reach the log; the log file is rewritten as a whole.
			try {
				File sqlLog = new File(project.getProperty("courier.dir"),"Config" + File.separator + sqlLogFileName);
				OutputStream os = new FileOutputStream(sqlLog);
				doneFileNames.save(os, "Done updates");
				os.flush();
				os.close();
			} catch(Exception e) {
				throw new UpdateException(e);
			}
		}

		// Reached only when every listed script ran, since any failure above rethrows.
		setVersions(db);
	}
	
	private boolean getDBVersions(DBMS db) throws UpdateException {
		try {
			Statement stmt = db.getStatement();
			ResultSet rs = stmt.executeQuery("SELECT StructureMajor, StructureMinor, DatabaseID FROM Versioning");
			if (rs==null) return false;
			try {
				// Only the first row of Versioning is read.
				rs.next();
				structureMajorDB = rs.getInt(1);
				structureMinorDB = rs.getInt(2);
				// Equal versions count as done: database 7.12 with target 7.12 returns false here,
				// before databaseID is read, so the ID is set only when there is work to do.
				if ((structureMajorDB > structureMajor) || ((structureMajorDB == structureMajor) && (structureMinorDB >= structureMinor))) return false;
				databaseID = rs.getString(3);
			}
			finally {
				rs.close();
			}
			return true;
		} catch(SQLException ex) {
			ex.printStackTrace(System.out);
			throw new UpdateException("Ошибка при проверке версии базы данных", ex);
		} 
	}
	private void setVersions(DBMS db) throws UpdateException {
		try {
			// No WHERE clause: every row of Versioning gets the target pair.
			String query = "UPDATE Versioning SET StructureMajor=?, StructureMinor=?";
			PreparedStatement stmt = db.prepareStatement(query);
			try {
				stmt.setInt(1, this.structureMajor);
				stmt.setInt(2, this.structureMinor);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} catch(SQLException ex) {
			throw new UpdateException("Ошибка при попытке выполнить обновление версии базы данных", ex);
		}	    		
	}

	private File[] getFileListToExecute() throws Exception
	{
		// Scripts are looked up under the project base dir, while the done log lives under
		// courier.dir; a missing folder is created and then yields no scripts.
		File sqldir = new File(project.getBaseDir(), sqlDirName);
	    if (!sqldir.exists()) {
	    	sqldir.mkdirs();
	    }
	    
	    File[] list = sqldir.listFiles(new CheckVersionFilter());
	    if (list == null) return null;
	    
	    ArrayList fnl = new ArrayList();
	    for (int i = 0; i < list.length; i++)
		{
			// Matched by file name alone, the same key execute stores after running a script.
			Object fn = doneFileNames.get(list[i].getName());
			if (fn == null) fnl.add(list[i]);
		}

    	return (File[]) fnl.toArray(new File[fnl.size()]);
	}
	
	private ConfigProp getDoneFileNames() throws Exception
	{
		try {
			File sqlLog = new File(project.getProperty("courier.dir"),"Config" + File.separator + sqlLogFileName);
			return new ConfigProp(sqlLog);
		} catch(FileNotFoundException e) {}
		// No log yet: start with an empty set, so every matching script runs.
		return new ConfigProp();
	}
	class CheckVersionFilter implements FileFilter
	{	
		public boolean accept(File f)
		{
			// Only entries that are both non-files and hidden are rejected here; a visible
			// directory still goes on to the name checks.
			if ((!f.isFile()) && (f.isHidden())) return false;
			
			String fileName = f.getName();
			int length = fileName.length();
			String name = fileName.toLowerCase();
			String dbName = databaseID.toLowerCase();
			boolean sqlFile = name.startsWith(dbName+'_') && name.endsWith(".sql");
			// pos holds the '_' after the ID, then each '.', '-', '.', '.' in turn, each searched
			// from just past the previous one; for crm_7.10-7.12.sql the positions are 3, 5, 8, 10
			// and 13.
			int[] pos = new int[5];
			String mask = "_.-..";
			pos[0] = databaseID.length();
			for(int i=1;sqlFile && i<5;i++)
			{
				char c = mask.charAt(i);
				int index = pos[i-1]+1;
				pos[i] = (index<length) ? fileName.indexOf(c,index) : -1;
				if (pos[i] < 0) sqlFile = false;
			}
		
			if (sqlFile)
			{
				int structureMajorFrom, structureMinorFrom, structureMajorTo, structureMinorTo;
				try {
					// Each number lies between two found separators; a piece with letters or
					// spaces throws and the file is rejected.
					structureMajorFrom = Integer.valueOf(fileName.substring(pos[0]+1,pos[1]));
					structureMinorFrom = Integer.valueOf(fileName.substring(pos[1]+1,pos[2]));
					structureMajorTo = Integer.valueOf(fileName.substring(pos[2]+1,pos[3]));
					structureMinorTo = Integer.valueOf(fileName.substring(pos[3]+1,pos[4]));
		    		// Versions are compared as whole major.minor pairs: database 7.10 with target 7.12
		    		// accepts crm_7.10-7.12.sql.
		    		sqlFile = (structureMajorDB > structureMajorFrom) || ((structureMajorDB == structureMajorFrom) && (structureMinorDB >= structureMinorFrom));
		    		// Together: the script's from-version must not exceed the database's and its
		    		// to-version must not be below the target, so crm_7.8-7.14.sql also fits
		    		// database 7.10 with target 7.12.
		    		sqlFile &=(structureMajor < structureMajorTo) || ((structureMajor == structureMajorTo) && (structureMinor <= structureMinorTo));
				} catch (NumberFormatException exc) {
					sqlFile = false;
				}
			}
			
			return sqlFile;
		}
	}

}
