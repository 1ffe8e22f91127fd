/*
 * Checked exception carrying only a message; it has no cause constructor.
 */
package com.priretec.courier.doc;

public class EFolderNotFound extends Exception
{
  public EFolderNotFound(String message)
  {
    super(message);
  }
}
