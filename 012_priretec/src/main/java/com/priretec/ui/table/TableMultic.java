/*
 * Table that grows each row to fit its tallest cell among the columns whose renderer implements
 * TableMultiRow. Model events and column margin changes both go through resizeCells, the override
 * point, into recalc. A model event passes its row range and whether it covers the whole table; a
 * margin change rechecks every row without resetting heights.
 */
package com.priretec.ui.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TableMultic extends AdvancedTable
{
  private static final long serialVersionUID = 8384437293856531592L;

  public TableMultic(TableModel model) {
    super(model);

    // Columns are not rebuilt from the model, so the caller must add columns and their renderers
    // to the column model.
    setAutoCreateColumnsFromModel(false);
  }

  /** Переопределяем <code>javax.swing.JTable.tableChanged(TableModelEvent)</code>
   * для выполнения пересчета размеров строк.
   */
  public void tableChanged(TableModelEvent e)
  {
    super.tableChanged(e);

    int firstRow = e.getFirstRow();
    int lastRow = e.getLastRow();
    // The event covers the whole table when both bounds are -1, as in a structure change, or span
    // 0 to Integer.MAX_VALUE, as fireTableDataChanged sends.
    resizeCells(firstRow, lastRow, ((firstRow == -1) && (lastRow == -1))
        || (firstRow==0 && lastRow == Integer.MAX_VALUE));
  }

  public void columnMarginChanged(ChangeEvent e)
  {
    super.columnMarginChanged(e);
    // New column widths can change how tall wrapped cells need to be, so every row is rechecked.
    resizeCells(-1, -1, false);
  }

  /** точка переопределения пересчета размеров строк в наследниках
   */
  protected void resizeCells(int firstRow, int lastRow, boolean isTableDataChange)
  {
    recalc(firstRow, lastRow, isTableDataChange);
  }


  /** Пересчитывает высоту строк по размерам ячеек столбцов,
   * рендереры которых реализуют {@link TableMultiRow}.
   */
  protected void recalc(int firstRow, int lastRow, boolean isTableDataChange)
  {
    {
      int countRows = getRowCount();
  
      // First pass marks, by view index, which columns have a TableMultiRow renderer; the count
      // sizes the arrays below.
      boolean[] is = new boolean[getColumnCount()];
      int count = 0;
      for(int col = 0; col < is.length; col++) {
        TableCellRenderer renderer = getColumnModel().getColumn(col).getCellRenderer();
        is[col] = renderer instanceof TableMultiRow;
        if(is[col]) {
          count++;
        }
      }
  
      if(count == 0) {
        // нет многорядных столбцов ничего и не надо
        return;
      }
  
      int[] columns = new int[count];
      TableMultiRow[] renderers = new TableMultiRow[count];
      for(int col = 0, count0 = 0; col < is.length; col++) {
        if(is[col]) {

          renderers[count0] = (TableMultiRow)getColumnModel().getColumn(col).getCellRenderer();

          columns[count0++] = col;
        }
      }
  
      // каков изначально размер строки
      int minH = getRowHeight();
  
      // если меняются данные модели, то сбрасываем размер строк таблицы
      if(isTableDataChange) {
        // On a whole-table change, setRowHeight(int) drops every per-row height back to the
        // uniform default; it is skipped for an empty table or a non-positive height, which
        // setRowHeight rejects.
        if(getRowCount() > 0 && minH > 0) {
          setRowHeight(minH);
        }
      }


      if(firstRow == -1) {
        firstRow = 0;
      }
      // Bounds are clamped to the rows that exist: with 10 rows, an event spanning 0 to
      // Integer.MAX_VALUE checks rows 0 to 9.
      if(lastRow == -1 || lastRow >= countRows) {
        lastRow = countRows - 1;
      }
      for(int row = firstRow; row <= lastRow; row++) {
        int oldH = getRowHeight(row);
        // Each row starts from the default height, so a row never ends below it; with a default of
        // 16 and cells of 16 and 40, the row is set to 40, and it is set only when that differs
        // from its current height.
        int maxH = minH;
        for(int col = 0; col < columns.length; col++) {
          int h = renderers[col].getCellBounds(this, row, columns[col]).height;
          if(h > maxH) {
            maxH = h;
          }
        }
        if(maxH != oldH) {
          setRowHeight(row, maxH);
        }
      }
    }
  }

}
