/*
 * Turns a list of search conditions into SQL. getSelectQuery appends the fragment of each used
 * condition to the query. setWhereValues binds their parameters in the same list order from the
 * given index and returns the next free index. Both skip unused conditions in the same way,
 * keeping placeholders and bindings aligned. A MissingResourceException is logged as severe and
 * rethrown.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.MissingResourceException;

import ru.priretec.clf.Log;

public class SearchSelectCondition
  implements IDocSelectCondition
{
  private List<SearchCondition> conditions;

  public SearchSelectCondition(List<SearchCondition> _conditions)
  {
    this.conditions = _conditions;
  }

  public String getSelectQuery(String query) {
    StringBuilder sb = new StringBuilder(query);
    try {
      for (SearchCondition searchCondition : this.conditions) {
        if (searchCondition.isUsed())
          sb.append(searchCondition.getSelectCondition());
      }
    }
    catch (MissingResourceException e) {
      Log.getLogger(SearchSelectCondition.class).severe(e.getMessage(), 
        e);
      throw e;
    }

    return sb.toString();
  }

  public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    int result = index;
    for (SearchCondition searchCondition : this.conditions) {
      if (searchCondition.isUsed())
        result = searchCondition.prepareCondition(stmt, result);
    }
    return result;
  }
}
