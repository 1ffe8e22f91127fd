/*
 * Unchecked exception whose message joins the cause's message, the document type's system name and
 * the document ID.
 */
package com.priretec.courier.doc;

import java.text.MessageFormat;

public class EReadSerializedFields extends RuntimeException
{
  private static final String MESSAGE_FORMAT = "Ошибка чтения сериализованных полей документа: "
      + "{0}. Документ {1} DocID={2}";
  
  /**
   * Runs before super, so a null cause or a document with no type throws NullPointerException
   * here.
   */
  private static String getMessage(Doc doc, Throwable cause)
  {
    MessageFormat mf = new MessageFormat(MESSAGE_FORMAT);
    // As an Integer, the ID is formatted as a locale number, so 12345 may print as 12,345.
    Object[] args = new Object[] {cause.getMessage(), doc.getType().getSystemName(), 
        Integer.valueOf(doc.getDBID())
    };
    return mf.format(args);
  }
  
  public EReadSerializedFields(Doc doc, Throwable cause)
  {
    super(getMessage(doc, cause), cause);
  }
}
