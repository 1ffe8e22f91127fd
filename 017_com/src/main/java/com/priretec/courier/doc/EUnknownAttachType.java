/*
 * Checked exception whose message quotes the unrecognised attach type in parentheses.
 */
package com.priretec.courier.doc;

public class EUnknownAttachType extends Exception {
  public EUnknownAttachType(String type) {
    super("Неизвестный тип вложения (" + type + ")");
  }
}
