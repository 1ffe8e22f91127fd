package com.priretec.courier.filter;

/** Исключение используется для указания на недопустимое состояние условий
 * сравнения или получения значения.*/
public class EBadCondition extends Exception
{
  /**
   * Thrown when a condition code is not among those the comparator accepts.
   */
  public EBadCondition(String msg)
  {
    super(msg);
  }
}
