package com.priretec.courier.grouping;

import com.priretec.courier.doc.DocState;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Условие выборки - статус документа.
 */
public class DocStateSelectCondition implements IDocSelectCondition
{
  /** Статус документа. */
  private DocState docState;
  private List states;

  /**
   * Конструктор.
   * @param state статус документа.
   */
  public DocStateSelectCondition(DocState state)
  {
    docState = state;
  }

  public DocStateSelectCondition(List _states)
  {
    // An empty list is rejected, since it would produce "Doc.State IN () ".
    if (_states.size() == 0)
    {
      throw new IllegalArgumentException("states.size()==0");
    }
    // A single state uses the equality form, and only two or more states use IN.
    if (_states.size() > 1)
    {
      states = _states;
    }
    else
    {
      docState = (DocState) _states.get(0);
    }
  }

  /**
   * Возвращает запрос, дополненный условием.
   * @param query запрос.
   * @return запрос, дополненный условием.
   */
  public String getSelectQuery(String query)
  {
    StringBuffer buf = new StringBuffer(query);
    buf.append(" AND Doc.State");
    // State IDs are written straight into the SQL text and not bound. For example, states 1, 4 and
    // 7 give " AND Doc.State IN (1,4,7) ".
    if (docState != null)
    {
      buf.append('=').append(docState.getDBID());
    }
    else
    {
      buf.append(" IN (");
      for (Iterator iter = states.iterator(); iter.hasNext(); )
      {
        DocState state = (DocState) iter.next();
        buf.append(state.getDBID());
        if (iter.hasNext())
        {
          buf.append(',');
        }
      }
      buf.append(") ");
    }
    return buf.toString();
  }

  /**
   * Устанавливает значение параметра запроса.
   * @param stmt запрос.
   * @param index первый свободный индекс.
   * @return следующий свободный индекс.
   * @throws java.sql.SQLException устанавливая параметр запроса.
   */
  public int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    // This condition adds no placeholders, so the index is returned unchanged.
    return index;
  }
}
