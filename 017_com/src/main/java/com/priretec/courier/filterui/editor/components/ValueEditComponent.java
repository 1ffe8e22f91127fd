/*
 * Table cell editor that offers the given values in a combo box, whose dropdown shows up to 20
 * rows before scrolling.
 */
package com.priretec.courier.filterui.editor.components;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Компонент редактирования ключевого значения
 */
public class ValueEditComponent extends DefaultCellEditor {
  private static final int MAXROW = 20;

  public ValueEditComponent(Vector list) {
    super(new JComboBox(list) {
    });
    ((JComboBox)getComponent()).setMaximumRowCount(MAXROW);
  }

}
