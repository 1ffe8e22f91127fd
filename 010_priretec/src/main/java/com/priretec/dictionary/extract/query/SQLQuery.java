/*
 * Base for queries that hold one prepared statement. Subclasses supply the SQL text, and
 * updateQuery closes any earlier statement and prepares a new one. The builder is created on
 * demand for the table, and metadata is loaded into it just before the SQL text is generated.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.model.Table;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Базовый класс, обслуживающий SQL-запросы
 * 
 * 
 */
abstract class SQLQuery {
  protected transient DBMS db;
  protected Table table;
  protected PreparedStatement ps;
  protected SelectQueryBuilder sqlBuilder;

  protected SQLQuery() {
  }

  /**
   * @param _db коннекшен
   */
  SQLQuery(DBMS _db) {
    db = _db;
  }

  /**
   * Обновить запрос
   * 
   * @throws Exception
   */
  protected void updateQuery() throws Exception {
    close();
    // getSQL runs first and passes metadata to the builder, so quoting and case are known when the
    // text is built.
    ps = createStatement(getSQL());
  }

  protected final String getSQL() throws Exception {
    // The closed state is read before getConnection; if the connection was closed beforehand, it
    // is closed again after the metadata is read.
    boolean closed = db.isClosed();
    Connection con = db.getConnection();
    getSqlBuilder().setMetaData(con.getMetaData());
    if (closed) {
      con.close();
    }
    return getInternalSQL();
  }

  protected abstract String getInternalSQL();

  public SelectQueryBuilder getSqlBuilder() {
    // Created on first use from table, so table must be set before the first call.
    if (sqlBuilder == null)
      sqlBuilder = SelectQueryBuilderFactory.createBuilder(table);
    return sqlBuilder;
  }

  protected PreparedStatement createStatement(String sql) throws Exception {
    Msg.message(Msg.DEBUG, sql);
    return db.prepareStatement(sql);
  }

  /**
   * Закрыть запрос
   * 
   * @throws Exception
   */
  public void close() throws Exception {
    if (ps != null)
      ps.close();
  }
}
