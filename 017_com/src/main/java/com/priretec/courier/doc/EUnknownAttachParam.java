/*
 * Thrown for an attach parameter name that is not recognised.
 */
package com.priretec.courier.doc;

public class EUnknownAttachParam extends Exception {
  public EUnknownAttachParam(String name) {
    super("Неизвестный параметр вложения (" + name + ")");
  }
}
