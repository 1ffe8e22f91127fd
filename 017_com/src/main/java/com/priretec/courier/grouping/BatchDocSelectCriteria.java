package com.priretec.courier.grouping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Критерий для выборки из базы данных документов.
 */
public class BatchDocSelectCriteria extends DocSelectCriteria
{
  /** Набор вложенных критериев. */
  private List criteries;

  /**
   * Конструктор.
   * @param _criteries набор вложенных критериев.
   * @throws Exception
   */
  public BatchDocSelectCriteria(List _criteries) throws Exception
  {
    super();
    // The list is kept as given, so later changes to it affect the results. Every element must be
    // a DocSelectCriteria, or the casts below fail.
    criteries = _criteries;
  }

  /**
   * Возвращает список документов, удовлетворяющих критерию.
   * @return список экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public List getDocList() throws Exception
  {
    List docList = new ArrayList();
    for (Iterator i = criteries.iterator(); i.hasNext(); )
    {
      DocSelectCriteria criteria = (DocSelectCriteria) i.next();
      List list = criteria.getDocList();
      // A null list from a nested criteria counts as empty.
      if (list != null)
      {
        docList.addAll(list);
      }
    }
    return docList;
  }

  /**
   * Возвращает количество документов, удовлетворяющих критерию.
   * @return количество экземпляров <code>Doc</code>.
   * @throws Exception
   */
  public int getDocCount() throws Exception
  {
    int n = 0;
    for (Iterator i = criteries.iterator(); i.hasNext(); )
    {
      DocSelectCriteria criteria = (DocSelectCriteria) i.next();
      // This is a plain sum, so a document matched by two nested criteria is counted twice, just
      // as getDocList returns it twice.
      n += criteria.getDocCount();
    }
    return n;
  }

  /**
   * Возвращает итератор по идентификаторам документов с использованием кэша.
   * @return <code>DocIterator</code>.
   * @throws Exception
   */
  public DocIterator getDocIterator() throws Exception
  {
    // Always goes through the ID iterator with the cache turned on.
    return getDocIDIterator();
  }

  /**
   * Возвращает итератор по экземплярам <code>Doc</code>.
   *
   * @return итератор по <code>Doc</code>.
   * @throws Exception
   */
  public DocIterator getDocIDIterator(boolean useCache) throws Exception
  {
    // Every nested criteria gets the same useCache flag.
    return new BatchDocIterator(criteries, useCache);
  }
}
