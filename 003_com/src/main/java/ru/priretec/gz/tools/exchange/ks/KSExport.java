/*
 * Copies the configured tables from the session database into a separate target database kept in a
 * working directory, packs that directory into an archive in the output directory, and then stamps
 * the archive name on unassigned rows of T_QREF_RNK_ARCH. The constructor stores the sync name and
 * table list, then configure reads every setting from KSConfig, creates the directories and builds
 * both database handles. doExport clears the working directory and runs the external export
 * command. It then builds the archive name, exports each table and archives the result. The
 * working directory is cleared again whether or not these steps succeed.
 */
package ru.priretec.gz.tools.exchange.ks;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.KeywordSubst;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Database;
import ru.priretec.gz.tools.exchange.ks.database.Table;
import ru.priretec.gz.tools.util.Executor;
import ru.priretec.gz.tools.util.io.FileUtil;

/**
 * Сервис экпорта данных в казначейство банка.
 */
class KSExport {
	/** The LOG. */
	private static final Log LOG = Log.getLogger(KSExport.class.getName());

	/** источник данных для экспорта */
	private DBMS sourceDatabase;

	/** приемник данных при экспорте */
	private Database targetDatabase;

	/**каталог с приемником данных */
	private File databaseDirectory;

	/** имя синхронизации */
	private String sync;

	/** таблицы для экспорта */
	private List<Table> tables;

	/** префикс имени таблиц */
	private String prefix;

	/**
	 * Конструктор.
	 * 
	 * @param sync
	 *            имя синхронизации
	 * @param tables список таблиц
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	public KSExport(String sync, List<Table> tables) throws Exception {
		this.sync = sync;
		this.tables = tables;

		// configure reads KSConfig.getConfig(), so KSConfig.setConfig must have been called before
		// construction or the first getProperty call fails on a null Properties.
		configure();
	}

	/**
	 * Выполняет экспорта данных.
	 * 
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	public void doExport() throws Exception {
		LOG.finest("export started");
		// Clearing first keeps files from an earlier run out of the archive; the finally block
		// clears the directory again afterwards.
		FileUtil.deleteSubFiles(databaseDirectory);

		try {
			String prop = "export.exec";
			String filename = KSConfig.getConfig().getProperty(prop);

			LOG.finest("executing: \'" + filename + '\'');

			// A non-zero exit code aborts the export before any table is written, and the finally
			// block still empties the directory.
			int code = Executor.getDefault().exec(filename);

			if (code != 0) {
				throw new RuntimeException("error executing \'" + filename
						+ "\': " + code);
			}

			prop = "export.arj.file.pattern";
			String pattern = KSConfig.getConfig().getProperty(prop);
			// The archive name is the current time formatted with the configured pattern plus
			// ".arj"; a pattern that yields "abc" gives "abc.arj".
			DateFormat dateFormat = new SimpleDateFormat(pattern);
			String message = dateFormat.format(new Date()) + ".arj";

			// Tables must be written before processARJFile runs, because it archives everything in
			// the working directory.
			exportDatabase(message);
			processARJFile(message);
		} finally {
			FileUtil.deleteSubFiles(databaseDirectory);
		}

		LOG.finest("export finished");
	}

	/**
	 * Сконфигурировать сервис экпорта данных.
	 * 
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void configure() throws Exception {
		Properties config = KSConfig.getConfig();

		String outDirectoryName = config.getProperty("out.directory");
		LOG.config("out.directory: \'" + outDirectoryName + '\'');
		File directory = new File(outDirectoryName);

		// The output directory is created with any missing parents so processARJFile has somewhere
		// to put the archive.
		if (!directory.exists()) {
			directory.mkdirs();
		}

		String databaseDirectoryName = config.getProperty("export.database.directory");
		LOG.config("export.database.directory: \'" + databaseDirectoryName + '\'');
		this.databaseDirectory = new File(databaseDirectoryName);

		if (!databaseDirectory.exists()) {
			databaseDirectory.mkdirs();
		}

		// The target database is built from the file named by import.database.properties.
		String targetDatabaseProperties = config.getProperty("import.database.properties");
		LOG.config("import.database.properties: \'" + targetDatabaseProperties + '\'');

		prefix = config.getProperty("export.database.tablename.prefix");
		LOG.config("export.database.tablename.prefix: \'" + prefix + '\'');

		// This value and the next two are only logged here; doExport and processARJFile read them
		// again from KSConfig when needed.
		String arjArchiver = config.getProperty("arj.archiver");
		LOG.config("arj.archiver: \'" + arjArchiver + '\'');

		String exportArjFilePattern = config.getProperty("export.arj.file.pattern");
		LOG.config("export.arj.file.pattern: \'" + exportArjFilePattern + '\'');

		String exportExec = config.getProperty("export.exec");
		LOG.config("export.exec: \'" + exportExec + '\'');

		// The source is the session's core DBMS, so exported rows and the later archive update go
		// through the same connection.
		this.sourceDatabase = Session.getCoreManager().getDBMS();
		this.targetDatabase = new Database(new ConfigProp(
				targetDatabaseProperties));
	}

	/**
	 * Выполняет экспорт базы данных.
	 * 
	 * @param message
	 *            имя файла с транзакциями
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void exportDatabase(String message) throws Exception {
		LOG.finest("exporting database");
		this.targetDatabase.open();

		try {
			// A failing table is logged and skipped, so the remaining tables are still exported;
			// the target is closed in finally either way.
			for (Table table : tables) {
				try {
					exportTable(table, message);
				} catch (Exception e) {
					LOG.severe(e.getMessage(), e);
				}
			}
		} finally {
			this.targetDatabase.close();
		}
	}

	/**
	 * Обработка ARJ-файла для отправки.
	 * 
	 * @param message
	 *            имя архива
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void processARJFile(String message) throws Exception {
		LOG.finest("processing \'" + message + '\'');

		File messageFile = new File(
				KSConfig.getConfig().getProperty("out.directory"), message);
		String archiverCommand = KSConfig.getConfig().getProperty(
				"arj.archiver");
		String archiveFilename = messageFile.getAbsolutePath();
		// The archiver is given the working directory followed by a "*" wildcard, so every file in
		// it goes into the archive.
		String filename = this.databaseDirectory.getAbsolutePath()
				+ File.separator + '*';

		// The "archive.name" and "filename" keywords in the configured command are replaced with
		// the archive path and the wildcard path.
		archiverCommand = resolveArchiverParameters(archiverCommand,
				archiveFilename, filename);

		LOG.finest("executing: \'" + archiverCommand + '\'');

		// A non-zero exit code throws before the update below, so no rows get this archive name.
		int code = Executor.getDefault().exec(archiverCommand);

		if (code != 0) {
			throw new RuntimeException("error compressing arj archive \'"
					+ message + "\': " + code);
		}

		Statement statement = this.sourceDatabase.getStatement();

		try {
			// Every row not yet assigned to a package is marked with this archive name and
			// committed.
			statement
					.executeUpdate("UPDATE T_QREF_RNK_ARCH SET PACKAGE = '"
							+ message + "'"
							+ "  WHERE PACKAGE is null");
			this.sourceDatabase.commitTransaction();
		} finally {
			statement.close();
		}
	}

	/**
	 * Выполняет экспорт таблицы.
	 * 
	 * @param sourceTable
	 *            исходная таблица
	 * @param message
	 *            имя файла с транзакциями
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void exportTable(Table sourceTable, String message)
			throws Exception {
		String sourceTablename = sourceTable.getName();
		// The target name is looked up with the unprefixed source name, before the prefix is added
		// on the next line.
		String targetTablename = getTargetTablename(sourceTablename);

		sourceTablename = this.prefix + sourceTablename;

		if (!sourceDatabase.isTableExist(sourceTablename)) {
			throw new Exception("table \'" + sourceTablename
					+ "\' not found at source databalse");
		}

		LOG.finest("exporting table: \'" + sourceTablename + "\' -> \'"
				+ targetTablename + '\'');

		int count = 0;
		String sourceQuery = "SELECT * FROM " + sourceTablename;
		Statement sourceStatement = this.sourceDatabase.getStatement();

		try {
			ResultSet sourceResultSet = sourceStatement
					.executeQuery(sourceQuery);

			try {
				// The target table name becomes an absolute path inside the working directory, so
				// the created table lives where processARJFile archives.
				targetTablename = this.databaseDirectory.getAbsolutePath()
						+ File.separator + targetTablename;

				createTargetTable(targetTablename, sourceResultSet);

				String targetQuery = createTargetQuery(targetTablename,
						sourceResultSet);

				while (sourceResultSet.next()) {
					insertTargetRow(targetTablename, sourceResultSet,
							targetQuery, message);

					// count is checked before it is incremented, so commits happen after rows 1,
					// 101, 201 and so on; the commit after the loop flushes the rest.
					if ((count % 100) == 0) {
						this.targetDatabase.commit();
					}

					count++;
				}

				this.targetDatabase.commit();
			} finally {
				sourceResultSet.close();
			}
		} finally {
			sourceStatement.close();
		}

		LOG.finest("exported " + count + " rows");
	}

	/**
	 * Возвращает имя целевой таблицы.
	 * 
	 * @param sourceTablename
	 *            имя исходной таблицы
	 * @return имя целевой таблицы
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private String getTargetTablename(String sourceTablename) throws Exception {
		// The mapping table is prefix plus sync name; its spr column holds source names and cursor
		// holds target names.
		String query = "SELECT cursor FROM " + prefix + sync
				+ " WHERE spr=?";
		PreparedStatement preparedStatement = this.sourceDatabase
				.prepareStatement(query);
		String targetTablename;

		try {
			preparedStatement.setString(1, sourceTablename);

			ResultSet resultSet = preparedStatement.executeQuery();

			try {
				// With no mapping row the source name is used unchanged; otherwise the cursor
				// value is trimmed, so "Y   " becomes "Y".
				targetTablename = (resultSet.next()) ? resultSet
						.getString("cursor").trim() : sourceTablename;
			} finally {
				resultSet.close();
			}

		} finally {
			preparedStatement.close();
		}

		return targetTablename;
	}

	/**
	 * Создает целевую таблицу.
	 * 
	 * @param targetTablename
	 *            имя таблицы
	 * @param sourceResultSet
	 *            результат выборки исходной таблицы
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void createTargetTable(String targetTablename,
			ResultSet sourceResultSet) throws Exception {
		LOG.finest("creating table \'" + targetTablename + '\'');

		StringBuffer query = new StringBuffer();

		query.append("CREATE TABLE \"").append(targetTablename)
				.append("\" (");

		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int columnCount = sourceMetaData.getColumnCount();

		// Source types are mapped by name: a precision-1 NUMBER becomes L, another NUMBER becomes
		// N(precision,scale), VARCHAR2 becomes C(precision), DATE becomes D and anything else
		// C(255); NUMBER(10,2) gives N(10,2).
		for (int i = 1; i <= columnCount; i++) {
			if (i != 1) {
				query.append(", ");
			}

			query.append('\"').append(sourceMetaData.getColumnName(i))
					.append("\" ");

			String sourceTypename = sourceMetaData.getColumnTypeName(i)
					.toUpperCase();
			String targetTypename = "C(255)";

			if (sourceTypename.startsWith("NUMBER")
					&& (sourceMetaData.getPrecision(i) == 1)) {
				targetTypename = "L";
			} else if (sourceTypename.startsWith("NUMBER")) {
				targetTypename = "N(" + sourceMetaData.getPrecision(i) + ","
						+ sourceMetaData.getScale(i) + ")";
			} else if (sourceTypename.startsWith("VARCHAR2")) {
				targetTypename = "C(" + sourceMetaData.getPrecision(i) + ")";
			} else if (sourceTypename.startsWith("DATE")) {
				targetTypename = "D";
			}

			query.append(targetTypename);
		}

		query.append(')');

		Statement statement = this.targetDatabase.createStatement();

		try {
			statement.executeUpdate(query.toString());
		} finally {
			statement.close();
		}
	}

	/**
	 * Возвращает запрос на вставку записи в целевую таблицу.
	 * 
	 * @param table
	 *            имя таблицы
	 * @param sourceResultSet
	 *            результат выборки исходной таблицы
	 * @return запрос на вставку записи в целевую таблицу
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private String createTargetQuery(String table, ResultSet sourceResultSet)
			throws Exception {
		StringBuffer query = new StringBuffer();
		StringBuffer parameters = new StringBuffer();

		query.append("INSERT INTO \"").append(table).append("\" (");

		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int columnCount = sourceMetaData.getColumnCount();

		// Columns follow the result set order, so the placeholder at position i matches the index
		// insertTargetRow binds for column i.
		for (int i = 1; i <= columnCount; i++) {
			if (i != 1) {
				query.append(", ");
				parameters.append(", ");
			}

			String column = sourceMetaData.getColumnName(i).toUpperCase();

			query.append('\"').append(column).append('\"');
			parameters.append('?');
		}

		query.append(") VALUES (").append(parameters).append(')');

		return query.toString();
	}

	/**
	 * Вставляет текущую строку исходной таблицы в целевую таблицу.
	 * 
	 * @param table
	 *            имя таблицы
	 * @param sourceResultSet
	 *            результат выборки исходной таблицы
	 * @param query
	 *            запрос на вставку записи
	 * @param message
	 *            имя файла с транзакциями
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void insertTargetRow(String table, ResultSet sourceResultSet,
			String query, String message) throws Exception {
		ResultSetMetaData sourceMetaData = sourceResultSet.getMetaData();
		int columnCount = sourceMetaData.getColumnCount();
		// A new prepared statement is created and closed for each row.
		PreparedStatement targetStatement = this.targetDatabase
				.prepareStatement(query);

		try {
			for (int i = 1; i <= columnCount; i++) {
				Object value = sourceResultSet.getObject(i);
				String typeName = sourceMetaData.getColumnTypeName(i)
						.toUpperCase();

				// The same precision-1 NUMBER test as in createTargetTable picks the L columns;
				// null or 0 binds false and any other number true, so 1 gives true.
				if (typeName.startsWith("NUMBER")
						&& (sourceMetaData.getPrecision(i) == 1)) {
					boolean flag = (value != null)
							&& (((Number) value).intValue() != 0);

					targetStatement.setBoolean(i, flag);
				} else {
					// Other values are bound with the source column's JDBC type and scale.
					int type = sourceMetaData.getColumnType(i);
					int scale = sourceMetaData.getScale(i);

					targetStatement.setObject(i, value, type, scale);
				}
			}

			targetStatement.executeUpdate();
		} finally {
			targetStatement.close();
		}
	}

	private String resolveArchiverParameters(
			String rarArchiver,
			String archiveName,
			String filename
	) {
	// The map holds exactly the two keywords the archiver command can refer to.
	Map<String, String> keywords = new HashMap<String, String>(2);

		keywords.put("archive.name", archiveName);
		keywords.put("filename", filename);

		KeywordSubst subst = new KeywordSubst(keywords);
		rarArchiver = subst.resolve(rarArchiver);

		return rarArchiver;
	}
}
