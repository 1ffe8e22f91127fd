/*
 * Checked exception built from a message alone, without a cause.
 */
package com.priretec.courier.doc;

public class EReadFailure extends Exception
{
  public EReadFailure(String message)
  {
    super(message);
  }
}
