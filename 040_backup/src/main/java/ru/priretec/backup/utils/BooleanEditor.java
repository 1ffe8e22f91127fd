/*
 * Keeps the value held before each setValue call, which getOldValue then returns.
 */
package ru.priretec.backup.utils;

public class BooleanEditor extends com.priretec.beans.editors.BooleanEditor implements IOldValueKeeper
{
  private Object oldValue;

  public void setValue(Object value) {
    oldValue = getValue();
    super.setValue(value);
  }

  public Object getOldValue() {
    return oldValue;
  }
}
