/*
 * Thrown when an attach type gets the wrong number or kind of parameters.
 */
package com.priretec.courier.doc;

public class EIncompleteAttachDescription extends Exception {
  public EIncompleteAttachDescription(String name) {
    super("Неверное количество или тип параметров для вложения типа (" + name + ")");
  }
}
