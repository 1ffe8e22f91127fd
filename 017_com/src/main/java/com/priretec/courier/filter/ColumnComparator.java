package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;
import com.priretec.util.Msg;

/**
 * Сравнитель для колонок
 * Единственное отличие - сравнение всегда возвращает true
 * @see FieldComparator
 *
 */
public class ColumnComparator extends FieldComparator {

  /**
   * Установить поле, значение и условие
   *
   * @param fieldSystemName
   *          String, имя поля, значение которого нужно, для определения
   *          {@code compareTo}
   *
   * @throws EBadCondition
   */
  public ColumnComparator(String fieldSystemName, int condition, Object source)
      throws EBadCondition {
    super(fieldSystemName, condition, source);
  }

  public ColumnComparator(String fieldSystemName, int condition, Object source
      , String docTypeSystemName)
      throws EBadCondition {
    super(fieldSystemName, condition, source, docTypeSystemName);
  }

  /**
   * Сравнить с documentом
   *
   * @param document
   *          {@link Doc}
   *
   * @return всегда {@code true}
   */
  @Override
  public boolean compareWith(Object document)
      throws ENotCompare {

    // Column comparators never exclude a document; condition and source are still saved through
    // createElement.
    return true;
  }

  @Override
  public IComparator clone() {

    IComparator result = null;
    // If the constructor rejects the condition, the error is logged and null is returned, which
    // AbstractFilter.updateObject would then store as the comparator.
    try {
      result = new ColumnComparator(getMethod(), getCondition(), getSource(),
          docType);
    } catch (Exception ex) {
      Msg.logStackTrace(ex);
      Msg.message(Msg.WARNING, ex.toString());
    }

    return result;
  }

}
