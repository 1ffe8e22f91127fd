/*
 * Thrown for a document field type name that is not recognised.
 */
package com.priretec.courier.doc;

public class EUnknownFieldType extends Exception {
  public EUnknownFieldType(String type) {
    super("Неизвестный тип поля документа (" + type + ")");
  }
}
