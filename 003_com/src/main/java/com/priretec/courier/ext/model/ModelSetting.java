/*
 * Reads a named text setting of the visible model from the database. Each static getValue call
 * builds a fresh instance, checks that instance's soft cache, runs the query on a miss and returns
 * the value cut to a maximum length, 255 by default.
 */
package com.priretec.courier.ext.model;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;
import com.priretec.util.SoftHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import ru.priretec.clf.Log;

/**
 * Used to get a setting for the model from the database
 */
public class ModelSetting {
	Map<String, String>
	cache = new SoftHashMap();
	
	public static String getValue(String parameter) {
		return new ModelSetting().getValueLocale(parameter, 255);
	}
	
	public static String getValue(String parameter, int length) {
		return new ModelSetting().getValueLocale(parameter, length);
	}
	
	private ModelSetting() {}
	
	/**
	 * Find the settings in the database
	 * @param parameter - settings name
	 * @param length - length of the returned value (ignored if less than 1)
	 * @return found settings value, trimmed for specified length
	 */
	private String getValueLocale(String parameter, int length) {
		String result = cache.get(parameter);
		if (result == null) {
			Log logger = Log.getLogger(ModelSetting.class.getName());
			result = exequteQueryLocale(
				"select qs.setting from qref_modelsettings qs, qref_model qm where qm.id=qs.model and qm.visible=1 and qs.name=?",
				parameter
			);
			if (logger.isDebugEnabled()) {
				logger.finest(
					  "ModelSetting return ["+parameter+"] = "
					+"\""+result+"\""
				);
			}
		}
		// Stores the untrimmed value, so the cache keeps the full text whatever length is asked
		// for.
		cache.put(parameter, result);
		// Values at least length characters long are cut: "abcdef" with length 4 gives "abcd". A
		// length of 0 or below keeps the whole value.
		if ((result != null)
	     &&  (length > 0)
	     &&  (result.length() >= length))
			result = result.substring(0, length);
		return result;
	}
	
	private String exequteQueryLocale(String query, String parameter) {
		// Stays empty when no row matches or the query fails; the failure is logged, not thrown.
		String result = "";
		try {
			DBMS dbms = Session.getCoreManager().getDBMS();
			Connection connection = dbms.getConnection();
			// Once the lock is taken, the finally below releases it even if preparing or running
			// the statement fails.
			dbms.lockConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(query);
				try {
					statement.setString(1, parameter);
					ResultSet resultSet = statement.executeQuery();
					try {
						if (resultSet.next())
							result = resultSet.getString(1);
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				dbms.releaseConnection();
			}
		} catch (SQLException e) {
			Log logger = Log.getLogger(ModelSetting.class.getName());
			logger.severe("Ошибка выполнения запроса", e);
		}
		return result;
	}
}
