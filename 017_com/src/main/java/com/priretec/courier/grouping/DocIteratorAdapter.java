package com.priretec.courier.grouping;

import com.priretec.util.Msg;

import java.util.Iterator;

/**
 * Адаптер итератора: позволяет использовать <code>DocIterator</code>
 * как <code>java.util.Iterator</code>.
 */
public class DocIteratorAdapter implements Iterator
{
  private DocIterator docIterator;

  /**
   * Конструктор адаптера.
   * @param _docIterator итератор.
   */
  public DocIteratorAdapter(DocIterator _docIterator)
  {
    docIterator = _docIterator;
  }

  /**
   * Возвращает <code>true</code>, если действительно есть следующий объект.
   * @return признак наличия следующего документа.
   */
  public boolean hasNext()
  {
    return docIterator.hasNext();
  }

  /**
   * Возвращает следующий объект. Если не удается получить очередной документ,
   * метод пытается продолжить работу.
   * @return следующий документ, либо <code>null</code>, если документов больше нет.
   */
  public Object next()
  {
    Object doc = null;
    // A document that throws is logged and skipped. The loop keeps going until it gets a non-null
    // document, so null is returned only when nothing is left, even if hasNext() returned true
    // before.
    while (docIterator.hasNext())
    {
      try
      {
        doc = docIterator.next();
        if (doc != null)
        {
          return doc;
        }
      }
      catch (Exception ex)
      {
        Msg.message(Msg.ALERT, "Не удалось получить документ!");
      }
    }
    return doc;
  }

  /**
   * Removing is not supported, and the call does nothing.
   */
  public void remove()
  {
  }
}
