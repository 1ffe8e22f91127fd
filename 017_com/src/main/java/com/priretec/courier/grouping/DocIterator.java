package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;

/**
 * Описывает поведение экстрактора документов.
 */
public interface DocIterator
{
  public int size();
  /**
   * Возвращает текущий документ
   * @return Doc документ
   * @throws Exception
   */
  public Doc next() throws Exception;

  /**
   * Определяет, остались ли документы в источнике данных
   * @return true - документы есть, false - закончились
   */
  public boolean hasNext();

  /**
   * Ends the iteration; in DocIdListIterator, hasNext is false after this call.
   */
  public void close();
}
