package com.priretec.courier.filter;

/** Исключение используется для указания невозможности сравнения объектов
 * или полей. */
public class ENotCompare extends Exception
{
  /**
   * Thrown when a value cannot be read from a Doc or cannot be compared.
   */
  public ENotCompare(String msg)
  {
    super(msg);
  }
}
