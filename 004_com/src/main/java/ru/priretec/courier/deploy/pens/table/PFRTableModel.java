package ru.priretec.courier.deploy.pens.table;

import javax.swing.table.DefaultTableModel;

/**
 * Модель таблицы выбора (файлов, ключей): строки только для просмотра и выбора.
 */
public class PFRTableModel extends DefaultTableModel {

  public PFRTableModel(int rowCount, int columnCount) {
    super(rowCount, columnCount);
  }

  public PFRTableModel(Object[][] data, Object[] columnNames) {
    super(data, columnNames);
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
