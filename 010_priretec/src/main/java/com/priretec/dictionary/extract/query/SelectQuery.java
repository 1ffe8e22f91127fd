/*
 * Prepares a SELECT as soon as it is constructed with a table. The builder is created on demand
 * and receives the extract condition and optional sort order once, then its SQL is prepared.
 * execute binds the condition's arguments and runs the query.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.util.DBMS;

import java.sql.ResultSet;

/**
 * Формирователь SQL SELECT-запросов
 * 
 * 
 */
public class SelectQuery extends SQLQuery {

  private ExtractCondition condition;
  private SortingOrder order;

  public SelectQuery() {
    super();
  }

  public SelectQuery(Table _table, DBMS _db, ExtractCondition _condition)
      throws Exception {
    this(_table, _db, _condition, null);
  }

  public SelectQuery(Table _table, DBMS _db, ExtractCondition _condition,
      SortingOrder _order) throws Exception {
    super(_db);
    table = _table;
    condition = _condition;
    order = _order;
    updateQuery();
  }

  protected String getInternalSQL() {
    return getSqlBuilder().getSQL();
  }

  public SelectQueryBuilder getSqlBuilder() {
    if (sqlBuilder == null) {
      sqlBuilder = super.getSqlBuilder();
      // Condition and order are applied only when the builder is first created.
      if (!condition.isEmpty())
        sqlBuilder.addSelectCondition(condition);
      if (order != null)
        sqlBuilder.setOrderBy(order);
    }
    return sqlBuilder;
  }

  public void setSqlBuilder(SelectQueryBuilder sqlBuilder) 
      throws Exception {
    // A builder set here is used as given, without the condition and order being added, and the
    // statement is prepared again from its SQL.
    this.sqlBuilder = sqlBuilder;
    updateQuery();
  }

  /**
   * Выполнить запрос
   * 
   * @return ResultSet
   */
  public ResultSet execute() throws Exception {
    // Arguments are bound on every call, so the same prepared statement can be run again.
    getSqlBuilder().setSQLArguments(ps);
    return ps.executeQuery();
  }
}
