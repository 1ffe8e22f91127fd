package com.priretec.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBDefaults {
	
	/**
	 * Возвращает строковое значение поля con в таблице Defaults текущей БД
	 * @param name наименование поля con
	 * @param def значение по умолчанию, если поле не было найдено
	 * @return значение поля con в таблице Defaults текущей БД, или def.
	 * @throws SQLException возбуждается в случае ошибки доступа к схеме БД
	 */
	static public String getValue(DBMS db, String name, String def) throws SQLException {
		PreparedStatement stmt = db.getStatement("Defaults.get");
		try {			
		    stmt.setString(1, name);
			ResultSet rs = stmt.executeQuery();
			try {
			    if (rs.next()) {
					return rs.getString(1);
			    }
			}
			finally {
			    rs.close();
			}
		}
		finally {
		    stmt.close();
		}
		return def;
	}
	
	/**
	 * Изменяет значение поля con в таблице Defaults текущей БД
	 * @param name наименование поля con
	 * @param val новое значение поля на уровне строкой переменной
	 * @throws SQLException возбуждается в случае ошибки доступа к схеме БД
	 */
	static public void setValue(DBMS db, String name, String val) throws SQLException {
	    // Update and fallback insert run in one transaction. Zero updated rows means the entry is
	    // missing and is added.
	    try {
			db.openTransaction();
			PreparedStatement stmt = db.getStatement("Defaults.update");
			try {
			    stmt.setString(1, val);
			    stmt.setString(2, name);
			    if (stmt.executeUpdate() == 0) {
			        addValue(db, name, val);
			    }
			}
			finally {
			    stmt.close();
			}
			db.commitTransaction();
	    }
		finally {
		    db.closeTransaction();
		}
	}
	
	/**
	 * Добавляет поле con и его значение в таблице Defaults текущей БД
	 * @param name наименование поля con
	 * @param val новое значение поля на уровне строкой переменной
	 * @throws SQLException возбуждается в случае ошибки доступа к схеме БД
	 */
	static private void addValue(DBMS db, String name, String val) throws SQLException {
		// Parameters are bound value first, then name, the same as the update, so the Defaults.add
		// query must expect that order.
		PreparedStatement stmt = db.getStatement("Defaults.add");
		try {
		    stmt.setString(1, val);
		    stmt.setString(2, name);
		    stmt.executeUpdate();
		}
		finally {
		    stmt.close();
		}
	}
}
