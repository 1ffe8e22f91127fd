/*
 * Stand-in for the treasury's DBF database, an outside host (a dBase driver over a folder of DBF
 * files) that the treasury export (KSExport) writes through the settings of ks/database.properties.
 * URL jdbc:dbf:FOLDER. It takes the export's statements only:
 * CREATE TABLE "name" ("column" type, ...) with the xBase types C(n), N(p,s), L and D makes the file
 * name.DBF (a relative name in FOLDER; an existing table is refused), and
 * INSERT INTO "name" ("column", ...) VALUES (?, ...) adds a row to a table made on the same connection.
 * The files are written by javadbf (text in the connection property charset, default Cp866), a
 * character field at most 254 long; they are complete when the connection closes.
 * The treasury import reads the files of FOLDER (names without case, as on the treasury's DOS host):
 * getMetaData().getTables lists them as tables TABLE_NAME (file names without .DBF), and
 * SELECT * FROM name, or SELECT column FROM name WHERE column=? (a text value, right spaces cut),
 * read name.DBF with javadbf into an H2 SimpleResultSet (a D field as java.sql.Date). Other calls are refused.
 */
package ru.priretec.gz.tools.exchange.ks.dbf;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public class DBFDriver implements Driver
{
	private static final String PREFIX = "jdbc:dbf:";

	private static final Pattern CREATE = Pattern.compile("\\s*CREATE\\s+TABLE\\s+\"([^\"]+)\"\\s*\\((.*)\\)\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern COLUMN = Pattern.compile("\"([^\"]+)\"\\s+([CNLD])\\s*(?:\\((\\d+)\\s*(?:,\\s*(\\d+))?\\))?",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern INSERT = Pattern.compile(
			"\\s*INSERT\\s+INTO\\s+\"([^\"]+)\"\\s*\\((.*?)\\)\\s*VALUES\\s*\\(([?,\\s]*)\\)\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern NAME = Pattern.compile("\"([^\"]+)\"");

	private static final Pattern SELECT = Pattern.compile(
			"\\s*SELECT\\s+(\\*|\\w+)\\s+FROM\\s+(\\w+)\\s*(?:WHERE\\s+(\\w+)\\s*=\\s*\\?\\s*)?",
			Pattern.CASE_INSENSITIVE);

	static
	{
		try
		{
			DriverManager.registerDriver(new DBFDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Tables tables = new Tables(new File(url.substring(PREFIX.length())),
				Charset.forName(info.getProperty("charset", "Cp866")));
		return (Connection) Proxy.newProxyInstance(DBFDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, tables);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}

	/** The connection: the tables made on it, open until it closes. */
	private static class Tables implements InvocationHandler
	{
		private File folder;

		private Charset charset;

		private Map<File, DBFWriter> writers = new HashMap<File, DBFWriter>();

		private Map<File, DBFField[]> fields = new HashMap<File, DBFField[]>();

		Tables(File folder, Charset charset)
		{
			this.folder = folder;
			this.charset = charset;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			// setAutoCommit and commit are accepted and ignored, so unlike a JDBC connection,
			// commit does not throw in auto-commit mode, and getAutoCommit is refused.
			if (name.equals("setAutoCommit") || name.equals("commit"))
				return null;
			if (name.equals("close"))
			{
				for (DBFWriter writer : writers.values())
					writer.close();
				// The connection stays usable after close: it forgets its tables but still takes
				// statements, unlike JDBC, where most methods of a closed connection throw
				// SQLException.
				writers.clear();
				fields.clear();
				return null;
			}
			if (name.equals("getMetaData"))
				return Proxy.newProxyInstance(DBFDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
						new InvocationHandler()
						{
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
							{
								// getTables ignores its catalog, schema, name pattern and types
								// arguments and gives only a TABLE_NAME column, whereas the JDBC
								// result also has TABLE_CAT, TABLE_SCHEM, TABLE_TYPE and REMARKS
								// among others.
								if (!method.getName().equals("getTables"))
									throw new SQLFeatureNotSupportedException(method.getName());
								SimpleResultSet tables = new SimpleResultSet();
								tables.addColumn("TABLE_NAME", Types.VARCHAR, 0, 0);
								File[] files = folder.listFiles();
								for (File file : files == null ? new File[0] : files)
									if (file.getName().toUpperCase().endsWith(".DBF"))
										tables.addRow(file.getName().substring(0, file.getName().length() - 4));
								return tables;
							}
						});
			if (name.equals("createStatement") && args == null)
				return statement(Statement.class, null);
			if (name.equals("prepareStatement") && args.length == 1)
				return statement(PreparedStatement.class, (String) args[0]);
			// hashCode, equals and toString of the proxy also reach this handler, so they fail
			// here too, with the checked exception wrapped by the proxy in an
			// UndeclaredThrowableException.
			throw new SQLFeatureNotSupportedException(name);
		}

		/** A statement: executeUpdate(sql), or a prepared one with its parameters set by index. */
		private Object statement(Class<?> type, final String sql)
		{
			final List<Object> parameters = new ArrayList<Object>();
			return Proxy.newProxyInstance(DBFDriver.class.getClassLoader(), new Class<?>[] { type },
					new InvocationHandler()
					{
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
						{
							String name = method.getName();
							// Closing a statement does nothing and the statement stays usable
							// afterwards, unlike JDBC, where a closed statement throws
							// SQLException.
							if (name.equals("close"))
								return null;
							// A prepared statement ignores the SQL handed to executeUpdate or
							// executeQuery and runs its own, whereas JDBC throws SQLException for
							// these String forms on a PreparedStatement.
							if (name.equals("executeUpdate"))
								return execute(sql != null ? sql : (String) args[0], parameters);
							if (name.equals("executeQuery"))
								return query(sql != null ? sql : (String) args[0], parameters);
							if (sql != null && name.startsWith("set") && args.length >= 2 && args[0] instanceof Integer)
							{
								int index = (Integer) args[0];
								while (parameters.size() < index)
									parameters.add(null);
								parameters.set(index - 1, args[1]);
								return null;
							}
							throw new SQLFeatureNotSupportedException(name);
						}
					});
		}

		private int execute(String sql, List<Object> parameters) throws SQLException
		{
			Matcher create = CREATE.matcher(sql);
			if (create.matches())
			{
				create(file(create.group(1)), create.group(2));
				return 0;
			}
			Matcher insert = INSERT.matcher(sql);
			if (insert.matches())
			{
				insert(file(insert.group(1)), insert.group(2), parameters);
				return 1;
			}
			throw new SQLFeatureNotSupportedException(sql);
		}

		/** The rows of a SELECT: all or one column, those whose WHERE column holds the parameter. */
		private Object query(String sql, List<Object> parameters) throws Exception
		{
			Matcher select = SELECT.matcher(sql);
			if (!select.matches())
				throw new SQLFeatureNotSupportedException(sql);
			File file = file(select.group(2));
			File[] files = file.getParentFile().listFiles();
			for (File each : files == null ? new File[0] : files)
				if (each.getName().equalsIgnoreCase(file.getName()))
					file = each;
			if (!file.isFile())
				throw new SQLException("table '" + file + "' not found");
			DBFReader reader = new DBFReader(new FileInputStream(file), charset);
			try
			{
				SimpleResultSet rows = new SimpleResultSet();
				List<Integer> columns = new ArrayList<Integer>();
				int where = -1;
				for (int i = 0; i < reader.getFieldCount(); i++)
				{
					DBFField field = reader.getField(i);
					if (field.getName().equalsIgnoreCase(select.group(3)))
						where = i;
					if (!select.group(1).equals("*") && !field.getName().equalsIgnoreCase(select.group(1)))
						continue;
					columns.add(i);
					DBFDataType type = field.getType();
					rows.addColumn(field.getName(), type == DBFDataType.DATE ? Types.DATE : type == DBFDataType.LOGICAL
							? Types.BOOLEAN : type == DBFDataType.CHARACTER ? Types.VARCHAR : Types.NUMERIC,
							field.getLength(), field.getDecimalCount());
				}
				if (columns.isEmpty() || (select.group(3) != null && where < 0))
					throw new SQLException("column not found in '" + file + "': " + sql);
				Object[] record;
				while ((record = reader.nextRecord()) != null)
				{
					if (where >= 0 && !String.valueOf(parameters.get(0)).equals(record[where]))
						continue;
					Object[] row = new Object[columns.size()];
					for (int i = 0; i < row.length; i++)
					{
						Object value = record[columns.get(i)];
						row[i] = value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : value;
					}
					rows.addRow(row);
				}
				return rows;
			}
			finally
			{
				reader.close();
			}
		}

		/** The table's file: NAME.DBF, in the folder when the name is relative. */
		private File file(String table)
		{
			File file = new File(table);
			if (!file.isAbsolute())
				file = new File(folder, table);
			return file.getName().indexOf('.') < 0 ? new File(file.getPath() + ".DBF") : file;
		}

		private void create(File file, String columns) throws SQLException
		{
			if (file.exists() || writers.containsKey(file))
				throw new SQLException("table '" + file + "' already exists");
			List<DBFField> list = new ArrayList<DBFField>();
			Matcher column = COLUMN.matcher(columns);
			try
			{
				while (column.find())
				{
					String type = column.group(2).toUpperCase();
					int length = column.group(3) == null ? 0 : Integer.parseInt(column.group(3));
					if (type.equals("C"))
						list.add(new DBFField(column.group(1), DBFDataType.CHARACTER, Math.min(length, 254)));
					else if (type.equals("N"))
						list.add(new DBFField(column.group(1), DBFDataType.NUMERIC, length,
								column.group(4) == null ? 0 : Integer.parseInt(column.group(4))));
					else
						list.add(new DBFField(column.group(1), type.equals("L") ? DBFDataType.LOGICAL : DBFDataType.DATE));
				}
				DBFField[] array = list.toArray(new DBFField[list.size()]);
				DBFWriter writer = new DBFWriter(file, charset);
				writer.setFields(array);
				writers.put(file, writer);
				fields.put(file, array);
			}
			catch (RuntimeException e)
			{
				throw new SQLException("CREATE TABLE '" + file + "': " + e.getMessage(), e);
			}
		}

		private void insert(File file, String columns, List<Object> parameters) throws SQLException
		{
			DBFWriter writer = writers.get(file);
			if (writer == null)
				throw new SQLException("table '" + file + "' not found");
			DBFField[] array = fields.get(file);
			Object[] record = new Object[array.length];
			Matcher column = NAME.matcher(columns);
			int index = 0;
			try
			{
				while (column.find())
				{
					int field = 0;
					while (field < array.length && !array[field].getName().equalsIgnoreCase(column.group(1)))
						field++;
					if (field == array.length)
						throw new SQLException("column '" + column.group(1) + "' not found in '" + file + "'");
					Object value = index < parameters.size() ? parameters.get(index) : null;
					index++;
					if (value != null && array[field].getType() == DBFDataType.CHARACTER)
						value = value.toString();
					else if (value != null && array[field].getType() == DBFDataType.NUMERIC && !(value instanceof Number))
						value = new BigDecimal(value.toString().trim());
					record[field] = value;
				}
				writer.addRecord(record);
			}
			catch (RuntimeException e)
			{
				throw new SQLException("INSERT INTO '" + file + "': " + e.getMessage(), e);
			}
		}
	}
}
