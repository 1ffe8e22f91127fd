/*
 * A SQLException subtype, so existing SQLException handlers also catch it; SQLState stays null and
 * the vendor code stays zero.
 */
package com.priretec.courier.doc;

import java.sql.SQLException;

public class EDocInfoSaveFailure extends SQLException
{
  private static final long serialVersionUID = 3155064219721221850L;
  
  public EDocInfoSaveFailure(String message)
  {
    super(message);
  }

  public EDocInfoSaveFailure(String message, Throwable cause)
  {
    super(message, cause);
  }
}
