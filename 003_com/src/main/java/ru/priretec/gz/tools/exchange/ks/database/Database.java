/*
 * Wraps one JDBC connection to an external database that is configured by keys under the
 * "Database." prefix. The connection runs outside auto-commit, so callers open it, work through
 * statements, and then commit or close to keep their changes.
 */
package ru.priretec.gz.tools.exchange.ks.database;

import com.priretec.util.ConfigProp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Внешняя база данных обмена (источник импорта, приёмник экспорта), заданная ключами
 * Database.Driver, Database.DataURL и Database.Prop.* файла настроек, как у DBMS.
 */
public class Database
{
	private static final String PREFIX = "Database.";

	private ConfigProp config;

	private Connection connection;

	public Database(ConfigProp config)
	{
		this.config = config;
	}

	public void open() throws Exception
	{
		// The driver class is optional. With no key or an empty value, DriverManager must find a
		// driver for the URL by itself.
		String driver = config.getProperty(PREFIX + "Driver");
		if (driver != null && driver.length() > 0)
			Class.forName(driver);
		Properties info = new Properties();
		String prop = PREFIX + "Prop.";
		for (String key : config.stringPropertyNames())
			if (key.startsWith(prop))
				info.setProperty(key.substring(prop.length()), config.getProperty(key));
		connection = DriverManager.getConnection(config.getProperty(PREFIX + "DataURL"), info);
		// With auto-commit off, changes are kept only by commit() or close().
		connection.setAutoCommit(false);
	}

	public void close() throws SQLException
	{
		if (connection != null)
		{
			try
			{
				// Pending work is committed on close. The connection is still closed and cleared
				// if the commit throws, and a second close does nothing.
				connection.commit();
			}
			finally
			{
				connection.close();
				connection = null;
			}
		}
	}

	public void commit() throws SQLException
	{
		connection.commit();
	}

	public Statement createStatement() throws SQLException
	{
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String query) throws SQLException
	{
		return connection.prepareStatement(query);
	}

	/** Есть ли в базе таблица с таким именем (без учёта регистра). */
	public boolean containsTable(String name) throws SQLException
	{
		DatabaseMetaData meta = connection.getMetaData();
		// Every table is listed and compared by name, so case rules of the database do not matter.
		ResultSet rs = meta.getTables(null, null, null, new String[] { "TABLE" });
		try
		{
			while (rs.next())
				if (name.equalsIgnoreCase(rs.getString("TABLE_NAME")))
					return true;
			return false;
		}
		finally
		{
			rs.close();
		}
	}
}
