package com.priretec.courier.grouping;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Критерий для выборки из базы данных документов.
 */
public abstract class DocSelectCriteria
{
  /** Соединение с БД. */
  protected DBMS db = DBMS.getSystemDBMS();

  /** Набор условий. */
  private List conditions;

  /**
   * Конструктор.
   */
  protected DocSelectCriteria()
  {
  }

  /**
   * Добавляет условие выборки.
   * @param condition условие выборки.
   */
  public void addSelectCondition(IDocSelectCondition condition)
  {
    // The list is created on first use. While it is null, the query and the parameter indexes are
    // left as they are.
    if (conditions == null)
    {
      conditions = new ArrayList();
    }
    conditions.add(condition);
  }

  /**
   * Возвращает запрос, дополненный условиями выборки.
   * @param query запрос.
   * @return запрос, дополненный условиями выборки.
   */
  protected String getSelectQuery(String query)
  {
    if (conditions == null)
    {
      return query;
    }
    // Conditions are applied in the order they were added, and setWhereValues walks the same order
    // so the placeholders line up. For example, a DocIdSelectCondition then a
    // DocExportedSelectCondition give " AND Doc.ID=? AND Doc.Exported=?", bound at 1 and 2.
    for (Iterator i = conditions.iterator(); i.hasNext(); )
    {
      IDocSelectCondition condition = (IDocSelectCondition) i.next();
      query = condition.getSelectQuery(query);
    }
    return query;
  }

  /**
   * Устанавливает значения для аргуметов, появившихся из-за условий.
   * @param stmt запрос.
   * @param index первый свободный индекс.
   * @return следующий свободный индекс.
   * @throws java.sql.SQLException устанавливая параметр запроса.
   */
  protected int setWhereValues(PreparedStatement stmt, int index) throws SQLException
  {
    if (conditions == null)
    {
      return index;
    }
    for (Iterator i = conditions.iterator(); i.hasNext(); )
    {
      IDocSelectCondition condition = (IDocSelectCondition) i.next();
      // Each condition returns the next free index, which becomes the start for the next
      // condition.
      index = condition.setWhereValues(stmt, index);
    }
    return index;
  }

  /**
   * Возвращает количество документов, удовлетворяющих критерию.
   * @return количество экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public abstract int getDocCount() throws Exception;

  /**
   * Возвращает список документов, удовлетворяющих критерию.
   * @return список экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public abstract List getDocList() throws Exception;

  /**
   * Возвращает итератор по документам, удовлетворяющим критерию.
   * @return <code>DocIterator</code>.
   * @throws Exception
   */
  public abstract DocIterator getDocIterator() throws Exception;

  /**
   * Возвращает итератор по экземплярам <code>Doc</code> с использованием кэша.
   *
   * @return итератор по <code>Doc</code>.
   * @throws Exception
   */
  public DocIterator getDocIDIterator() throws Exception
  {
    // The cache is used by default.
    return getDocIDIterator(true);
  }

  /**
   * Возвращает итератор по экземплярам <code>Doc</code>.
   *
   * @return итератор по <code>Doc</code>.
   * @throws Exception
   */
  public abstract DocIterator getDocIDIterator(boolean useCache) throws Exception;

}
