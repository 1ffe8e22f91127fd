/*
 * An ESaveFailure subtype whose two constructors pass a message, and optionally a cause, straight
 * to ESaveFailure.
 */
package com.priretec.courier.doc;

public class EContentSaveFailure extends ESaveFailure
{
  private static final long serialVersionUID = 3403490090890436483L;
  
  public EContentSaveFailure(String message)
  {
    super(message);
  }

  public EContentSaveFailure(String message, Throwable cause)
  {
    super(message, cause);
  }
}
