/*
 * File editor set to directory selection that remembers the value held before each setValue, for
 * getOldValue.
 */
package ru.priretec.backup.utils;

import com.priretec.beans.editors.FileEditor;

public class DirectoryEditor extends FileEditor implements IOldValueKeeper {
  private Object oldValue;

  public DirectoryEditor() {
    // 1 - directory selection mode
    super("Выберите каталог", 1);
  }

  public Object getOldValue() {
    return oldValue;
  }

  public void setValue(Object value) {
    oldValue = getValue();
    super.setValue(value);
  }
}
