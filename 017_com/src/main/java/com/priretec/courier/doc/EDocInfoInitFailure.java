/*
 * Can be caught on its own or as any ESaveFailure; both constructors pass the message, and
 * optionally the cause, to ESaveFailure.
 */
package com.priretec.courier.doc;

/**
 * Неудачная попытка заполнения данными полей шапки документа 
 * 
 */
public class EDocInfoInitFailure extends ESaveFailure
{
  private static final long serialVersionUID = 71795410109438000L;
  
  public EDocInfoInitFailure(String message)
  {
    super(message);
  }

  public EDocInfoInitFailure(String message, Throwable cause)
  {
    super(message, cause);
  }

}
