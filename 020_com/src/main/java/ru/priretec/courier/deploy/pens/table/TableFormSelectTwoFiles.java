package ru.priretec.courier.deploy.pens.table;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.event.ListSelectionEvent;

/**
 * Variant whose Import button is enabled only when exactly two files are selected.
 */
public class TableFormSelectTwoFiles
    extends TableFormSelectFile {
  /**
   * Констуктор
   * @param parent Dialog где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectTwoFiles(Dialog parent, String caption, File importPath) {
    super(parent, caption, importPath, null, 2);
  }

  /**
   * Констуктор
   * @param parent Frame где мы находимся в данный момент
   * @param caption String caption
   */
  public TableFormSelectTwoFiles(Frame parent, String caption, File importPath) {
    super(parent, caption, importPath, null, 2);
  }

  /**
   * Дежурная слушалка файлов с проверкой, что выбрано 2 файла
   * @param ex ListSelectionEvent
   */
  public void valueChanged(ListSelectionEvent ex) {
    // Import needs exactly two selected rows. View still needs exactly one, so the two buttons are
    // never enabled together.
    if (jTable.getSelectedRowCount() != 2) {
      buttonImport.setEnabled(false);
    }
    else {
      // выделено ровно два файла, можно импортировать
      buttonImport.setEnabled(true);
    }
    if (jTable.getSelectedRowCount() != 1) {
      // если выделена не одна строка, то просмотр недоступен
      buttonShowFile.setEnabled(false);
    }
    else {
      buttonShowFile.setEnabled(true);
    }
  }
}
