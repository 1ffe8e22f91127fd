/*
 * Checked exception for an unrecognised document type, given either by system name or by numeric
 * ID.
 */
package com.priretec.courier.doc;

public class EUnknownDocType extends Exception {
  public EUnknownDocType(String systemName) {
    super("Неизвестный тип документа (" + systemName + ")");
  }
  public EUnknownDocType(int dbID) {
    super("Неизвестный тип документа (" + dbID + ")");
  }
}
