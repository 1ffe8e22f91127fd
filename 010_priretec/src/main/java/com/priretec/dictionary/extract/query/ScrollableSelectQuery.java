/*
 * Runs a select whose cursor can move both ways. The result-set type and concurrency come from the
 * builder, and the query asks for an updatable set where the builder allows one.
 */
package com.priretec.dictionary.extract.query;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;

/**
 * Обработчик SQL SELECT с возможностью передвижения курсора назад/вперед
 * 
 * 
 */
public class ScrollableSelectQuery extends SelectQuery {

  public ScrollableSelectQuery(Table _table, DBMS _db,
      ExtractCondition _condition, SortingOrder _order) throws Exception {
    super(_table, _db, _condition, _order);
  }

  /**
   * Passing true lets the builder grant updatable concurrency. The DB2 builder still returns
   * read-only when there is more than one table or the table name starts with VIEW.
   */
  protected PreparedStatement createStatement(String query) throws Exception {
    Msg.message(Msg.DEBUG, query);
    return createStatement(query,
        getSqlBuilder().getScrollableResultSetType(),
        getSqlBuilder().getScrollableResultSetConcurrency(true));
  }

  /**
   * Passes both values straight to the DBMS wrapper's prepareStatement.
   */
  protected PreparedStatement createStatement(String query, 
      int resultSetType, int resultSetConcurrency) throws Exception {
    return db.prepareStatement(query, 
        resultSetType, resultSetConcurrency);
  }
}
