/*
 * SAXException subclass offering cause, message, and message-with-cause constructors; throwing it
 * from a SAX handler stops parsing like any SAXException.
 */
package ru.priretec.pens.parser;

import org.xml.sax.SAXException;

public class CancelReadSAXException extends SAXException {

  public CancelReadSAXException(Exception ex) {
    super(ex);
  }

  public CancelReadSAXException(String message) {
    super(message);
  }

  public CancelReadSAXException(String message, Exception ex) {
    super(message, ex);
  }

}
