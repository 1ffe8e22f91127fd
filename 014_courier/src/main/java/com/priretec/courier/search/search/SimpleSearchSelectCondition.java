package com.priretec.courier.search.search;

import com.priretec.courier.filter.IComparator;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.util.DBMS;
import com.priretec.util.KeywordSubst;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a DocField EXISTS subquery that filters documents by a text value.
 */
public class SimpleSearchSelectCondition
  implements IDocSelectCondition
{
  private String docFieldFilter;
  private int condition;

  public SimpleSearchSelectCondition(String _docFieldFilter, int _condition)
  {
    this.docFieldFilter = _docFieldFilter;
    this.condition = _condition;
  }

  /**
   * INCLUDE_ALL or an empty or null value adds no SQL and binds no parameter.
   */
  private boolean isAllDocs() {
    return (this.condition == IComparator.INCLUDE_ALL) || (this.docFieldFilter == null) || 
      (this.docFieldFilter.length() == 0);
  }

  public String getSelectQuery(String query) {
    if (isAllDocs()) {
      return query;
    }
    DBMS dbms = DBMS.getSystemDBMS();
    String queryName = getQueryName();
    // Codes with no query name, such as GREATER, are changed to INCLUDE (StringLike). This happens
    // here, so getSelectQuery has to run before setWhereValues for the value to be bound as a
    // pattern.
    if (queryName == null) {
      this.condition = IComparator.INCLUDE;
      queryName = getQueryName();
    }
    String subQuery = dbms.getQuery(queryName);
    Map<String, String> params = new HashMap<>(3);
    params.put("table", "DocField");
    params.put("field", "ValueData");
    params.put("query", subQuery);
    return query + 
      resolveQuery(" AND EXISTS (SELECT 1 FROM DOCFIELD WHERE DOCFIELD.DOC=DOC.ID AND ${query})"
      , params);
  }

  public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    return isAllDocs() ? index : prepareCondition(stmt, index);
  }

  /**
   * Binds exactly one parameter, e.g. "abc" becomes "%abc%" for INCLUDE, "%ABC%" for
   * INCLUDE_IGNORE_CASE and "ABC" for EQUALS_IGNORE_CASE.
   * An empty value becomes "%".
   */
  protected int prepareCondition(PreparedStatement stmt, int index)
    throws SQLException
  {
    String value = this.docFieldFilter;
    if (value == null) {
      stmt.setNull(index, Types.VARCHAR);
    } else {
      if (this.condition == IComparator.EQUALS_IGNORE_CASE) {
        value = value.toUpperCase();
      }
      else if (this.condition == IComparator.INCLUDE) {
        value = value.length() > 0 ? "%" + value + "%" : "%";
      }
      else if (this.condition == IComparator.INCLUDE_IGNORE_CASE) {
        value = value.length() > 0 ? "%" + value.toUpperCase() + "%" : "%";
      }
      stmt.setString(index, value);
    }
    return index + 1;
  }

  private String getQueryName() {
    String result;
    String prefix = "SearchCondition.cast.";
    switch (this.condition) {
    case IComparator.EQUALS:
      result = prefix + "StringEQ";
      break;
    case IComparator.INCLUDE:
      result = prefix + "StringLike";
      break;
    case IComparator.EQUALS_IGNORE_CASE:
      result = prefix + "StringEQ_ignoreCase";
      break;
    case IComparator.INCLUDE_IGNORE_CASE:
      result = prefix + "StringLike_ignoreCase";
      break;
    case IComparator.GREATER:
    default:
      result = null;
    }
    return result;
  }

  private String resolveQuery(String formatQuery, Map<String, String> params)
  {
    KeywordSubst resolver = new KeywordSubst(params);
    return resolver.resolve(formatQuery, -1);
  }
}
