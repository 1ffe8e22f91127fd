/*
 * Thrown for an unknown document link type, given by name or database id; the static helper always
 * throws it.
 */
package com.priretec.courier.doc;

public class EUnknownLinkType extends Exception {
  public EUnknownLinkType(String type) {
    super("Неизвестный тип сязи документов (" + type + ")");
  }

  public EUnknownLinkType(int dbID) {
    super("Неизвестный тип сязи документов (" + dbID + ")");
  }
  
  public static void throwEUnknownLinkType(String type)
  throws EUnknownLinkType
  {
  	throw new EUnknownLinkType(type);
  }
}
