/*
 * Builds a new component for each cell from the comparator of the `DocCmpTableModel` row. Column 0
 * is the tree line, column 1 is the enabled checkbox, column 2 is the model's description text and
 * column 3 is the direction arrow. The background follows the row's selection state. Other models
 * get a plain label holding `value.toString()`.
 */
package com.priretec.courier.filterui.editor.components;

import com.priretec.courier.filterui.editor.DocCmpTableModel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Отрисовщик таблицы
 */
public class DocCmpTableCellRenderer implements TableCellRenderer {

  public DocCmpTableCellRenderer() {
  }
  /**
   * getTableCellRendererComponent
   *
   * @param table Table
   * @param value Object
   * @param isSelected boolean
   * @param hasFocus boolean
   * @param row int
   * @param col int
   * @return Component
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col) {
    TableModel m = table.getModel();
    if (m instanceof DocCmpTableModel) {
      DocCmpTableModel dm = (DocCmpTableModel) m;
      DocCmpItem it = dm.getItem(row);
      Component c = null;
      switch (col) {
        case 0:
          c = new LineComponent(it.getComparator());

          break;
        case 1:
          c = new CheckComponent(it.getComparator());

          break;
        case 2:
          c = new ValueComponent(dm.getDsc(it.getComparator()));
          break;
        case 3:
          c = new RowComponent(it.getComparator());
          break;
      }
      if (isSelected)
        c.setBackground(table.getSelectionBackground());
      else
        c.setBackground(table.getBackground());
      return c;
    }
    return new JLabel(value.toString());
  }
}
