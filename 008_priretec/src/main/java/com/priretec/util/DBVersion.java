package com.priretec.util;

import com.priretec.util.db.IResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Свойство версии БД.
 */
public class DBVersion {

	protected int dbMajor;
	protected int dbMinor;
	protected int expMajor;
	protected int expMinor;


	protected String databaseID;
	protected String expDatabaseID;

	/**
	 * Задать.
	 * @param db подключение к БД,
	 * @param name уникальное имя БД.
	 * @exception SQLException 
	 */
	public DBVersion(DBMS db, final String name) throws SQLException {
            
		try {
			// Runs "Version.get" + name, e.g. name "Main" runs "Version.getMain". The first row
			// must hold, in order: current major, minor and id, then expected major, minor and id.
			// Any failure is rethrown as SQLException.
			db.executeQueryStatement("Version.get" + name, new IResultSetIterator () {
				public void processResultSet (ResultSet rs) throws Exception {
					if (!rs.next()) {
						throw new Exception (Messages.getString("DBVersion.readingError") + name);
					}
					int index = 1;
					dbMajor = rs.getInt (index++);
					dbMinor = rs.getInt (index++);
					databaseID = rs.getString(index++);
					expMajor = rs.getInt (index++);
					expMinor = rs.getInt (index++);
					expDatabaseID = rs.getString(index++);
				}

				public void setArguments (PreparedStatement stmt) throws SQLException {
				}
			});
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Проверить на совместивость.
	 * @return {@code true} - версии совместимы.
	 */
	public boolean isCompatible() {
		// Compatible when the major numbers and the database ids match; the minor numbers may
		// differ.
		return ((dbMajor == expMajor) && (databaseID.equals(expDatabaseID)));
	}

	/**
	 * Проверить на допустимость преобразования.
	 * @return признак преобразования.
	 */
	public boolean isConvertable() {
		// Conversion applies when the majors match and the database minor is lower, e.g. 2.3
		// against an expected 2.5. Equal minors give false, and the database id is not compared.
		return ((dbMajor == expMajor) && (dbMinor < expMinor));
	}

	class ProjectNameResolver implements IResultSetIterator {
		private String result;
		public void processResultSet(ResultSet rs) throws Exception {
			if (!rs.next()) {
				throw new Exception(Messages.getString("DBVersion.errorReadingProjectName"));
			}
			// Only the first column of the first row is used.
			result = rs.getString(1);
		}

		public void setArguments(PreparedStatement stmt) throws SQLException {

		}

		public String getResult() {
			return result;
		}
	}
	
	/**
	 * Получить имя проекта.
	 * @param db подключение,
	 * @return имя.
	 * @exception SQLException 
	 */

	public String getProjectName(DBMS db) throws SQLException {
		ProjectNameResolver nameResolver = new ProjectNameResolver();
		try {
			db.executeQueryStatement("Version.getProjectName", nameResolver);
		} catch (Exception e) {
			throw new SQLException (e.getMessage(), e);
		}
		return nameResolver.getResult();
	}


	/**
	 * Получить текущую версию БД.
	 * @return версия.
	 */
	public String getDBVersion() {
		// Format is id.major.minor, e.g. "ID.2.3".
		return databaseID + "." + dbMajor + "." + dbMinor;
	}

	/**
	 * Получить ожидаемую версию.
	 * @return версия.
	 */
	public String getExpectedVersion() {
		return expDatabaseID + "." + expMajor + "." + expMinor;
	}
}
