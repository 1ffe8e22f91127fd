package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Итератор по набору документов. Реализация паттерна Iterator.
 */
class BatchDocIterator implements DocIterator
{
  /** Список вложенных итераторов */
  private List docIterators;
  /** Итератор по списку вложенных итераторов. */
  private Iterator iter;
  /** Текущий вложенный итератор. */
  private DocIterator currentIterator;

  /**
   * Конструктор.
   * @param criteries <code>java.util.List</code> набор критериев,
   *                  возвращающих итераторы.
   * @param useCache флаг использования кэша итератора.
   * @throws Exception созданием одного из вложенных итераторов.
   */
  BatchDocIterator(List criteries, boolean useCache) throws Exception
  {
    // Every nested iterator is opened here, before any document is read, so an exception from one
    // criteria makes the whole constructor fail.
    docIterators = new ArrayList(criteries.size());
    try
    {
      for (Iterator i = criteries.iterator(); i.hasNext(); )
      {
        DocSelectCriteria criteria = (DocSelectCriteria) i.next();
        DocIterator docIterator = criteria.getDocIDIterator(useCache);
        docIterators.add(docIterator);
      }
    }
    catch (Exception e)
    {
      close();
      throw e;
    }
    iter = docIterators.iterator();
  }

  /**
   * Total over all nested iterators, whatever the current position. For example, sets of 3, 0 and
   * 5 documents give 8.
   */
  public int size()
  {
    int n = 0;
    for (Iterator i = docIterators.iterator(); i.hasNext(); )
    {
      DocIterator criteria = (DocIterator) i.next();
      n += criteria.size();
    }
    return n;
  }

  /**
   * Возвращает следующий <code>Doc</code> в текущий момент.
   * @return <code>Doc</code>
   * @throws Exception
   */
  public Doc next() throws Exception
  {
    // When every set is used up, this returns null and does not throw.
    if (!hasNext())
    {
      return null;
    }
    return currentIterator.next();
  }

  /**
   * Определяет есть ли следующий документ.
   * Первоначально устанавливает текущим первый набор результатов.
   * Если первоначальный набор или последующий не содержат документов,
   * переключает итератор на следующий набор документов.
   * @return <code>true</code> если есть следующий общий документ, иначе
   *         <code>false</code>
   */
  public boolean hasNext()
  {
    if (currentIterator != null && currentIterator.hasNext())
    {
      return true;
    }
    // Empty sets are skipped. currentIterator is cleared before each step, so once all sets are
    // used up it stays null and later calls end at once.
    do {
      currentIterator = null;
      if (!iter.hasNext())
      {
        return false;
      }
      currentIterator = (DocIterator) iter.next();
    } while (!currentIterator.hasNext());
    return true;
  }

  /**
   * Закрывает все итераторы.
   */
  public void close()
  {
    // Closes every nested iterator, including those already used up and those never reached.
    for (Iterator i = docIterators.iterator(); i.hasNext(); )
    {
      DocIterator docIterator = (DocIterator) i.next();
      docIterator.close();
    }
  }
}
