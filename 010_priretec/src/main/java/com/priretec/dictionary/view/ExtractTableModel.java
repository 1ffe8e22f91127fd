package com.priretec.dictionary.view;

import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.Msg;
import com.priretec.util.Utility;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
  * <p>Базовый класс табличной модели редактора справочника</p>
  */
public class ExtractTableModel extends AbstractTableModel
{
  /**
   * Данные
   */
  private Extraction extr;
  /**
   * Связь справочника, из которого составлена выборка {@link Extraction}<br>
   * Это поле используется для получения ссылок на колонки таблицы.<br>
   * Колонки "сами" не 'помнят' свой справочник, а получают его,
   * через связь, которая в частности, имеет ссылку на собственное и
   * связанные вниз справочники.<br>
   * Дан этим в <code>ExtractTableModel</code> собрана информация как по 'верхнему'
   * (унаследованному из ивлекаемой выборки <code>Extraction</code>), так и по 'нижнему'
   * справочникам - для удобства езаимо-перехода между ними
   */
  private Relation relation;

  /**
   * Stays null until an extraction is set, and getColumnCount then returns 0.
   */
  TableColumn[] columns;

  /**
  * Construct without parameters
  */
  public ExtractTableModel()
  {
  }

  /**
  * Construct
  * @param _relation link to dictionary
  * */
  ExtractTableModel(Relation _relation)
  {
    setRelation(_relation);
  }


  /**
   * Construct
   * @param _relation link to dictionary table
   * @param _extr data for show by view
   * @throws Exception
   */
  ExtractTableModel(Relation _relation, Extraction _extr) throws Exception
  {
    setRelation(_relation);
    setExtraction(_extr);
  }

  /**
   * Columns are not recomputed here; set the relation before setExtraction, which uses it to
   * obtain the preview columns.
   */
  void setRelation(Relation _relation)
  {
    relation = _relation;
  }


  /**
   * Set output data
   * @param _extr set new data
   * @throws Exception data set failed
   */
  public void setExtraction(Extraction _extr) throws Exception
  {
    // The model owns the extraction: the previous one is closed when it is replaced.
    if (extr != null)
      extr.close();
    extr = _extr;

    TableColumn[] oldColumns = columns;
    columns = extr==null ? null : extr.getPreviewColumns(relation);

    // Unchanged columns fire only a data change, which keeps the view's column setup; otherwise a
    // structure change rebuilds the columns.
    if (Utility.arrayEquals(columns, oldColumns))
      fireTableDataChanged();
    else
      fireTableStructureChanged();
  }


  /**
   * Get table record at index
   * @param row record number
   * @return a record with number <code>row</code>
   */
  TableRecord getRow(int row) throws Exception
  {
    // This and the row and filter methods below require an extraction to be set.
    return extr.getRowAt(row);
  }


  /**
   * Get a blank record for input
   * include default values
   * @return first record for input
   */
  TableRecord getInsertRow()
  {
    // Returns the same record as getFilterRow.
    return extr.getFilterRow();
  }


  boolean isFilterSet()
  {
    return extr.isFilterSet();
  }


  /**
   * Get filter record
   * @return filter record
   */
  TableRecord getFilterRow()
  {
    return extr.getFilterRow();
  }


  /**
   * Set search filter and reload data
   * @param data record
   * @throws Exception loading errors
   */
  void setFilterRow(TableRecord data) throws Exception
  {
    // The filter takes effect only after the reload.
    extr.setFilterRow(data);
    extr.reload();
    fireTableDataChanged();
  }


  /**
   * Удаление строки по индексу
   * @param row индекс удаляемой строки
   */
  void deleteRow(int row) throws Exception
  {
    extr.deleteRowAt(row);
    fireTableRowsDeleted(row, row);
  }


  /**
   * Удаление набора строк по набору индексов
   * @param rows массив индексов удаляемых строк
   * @throws Exception
   */
  void deleteRows(int[] rows) throws Exception
  {
    // Empty input is a no-op. A single row goes through deleteRow, which fires a one-row event
    // instead of a full refresh.
    if (rows.length == 0)
      return;

    if (rows.length == 1)
    {
      deleteRow(rows[0]);
      return;
    }

    int deletes = 0;
    // Sorts the caller's array in place. Each deletion shifts later rows up by one, so earlier
    // deletions are subtracted: {5,2,7} becomes {2,5,7} and deletes at 2, 4 and 5.
    Arrays.sort(rows);
    for (int i=0; i<rows.length; i++)
    {
      int row = rows[i] - deletes;
      extr.deleteRowAt(row);
      deletes++;
    }

    // Для группового удаления такой метод
    fireTableDataChanged();
  }


  /**
   * Добавление новой строки
   * @param data запись для вставки
   * @throws Exception ошибка вставки
   */
  void addRow(TableRecord data) throws Exception
  {
    extr.addRow(data);
    fireTableDataChanged();
  }


  /**
   * Обновление строки по индексу
   * @param row индекс обновляемой строки
   * @param data запись для обновления
   * @throws Exception ошибка обновления
   */
  void updateRow(int row, TableRecord data) throws Exception
  {
    extr.updateRowAt(row, data);
    fireTableRowsUpdated(row, row);
  }


  /**
   * Close model
   * @throws Exception an error closing
   */
  public void close() throws Exception
  {
    if (extr != null)
      extr.close();
  }


  //---------------- implementation TableModel
  public int getRowCount()
  {
    return extr == null ? 0 : extr.getRowCount();
  }


  public int getColumnCount()
  {
    return columns == null ? 0 : columns.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return columns[column].getLabel();
  }

  @Override
  public Class getColumnClass(int column)
  {
    return columns[column].getClassType();
  }

  public Object getValueAt(int row, int column)
  {
    try
    {
      // A missing cell gives null. Failures are logged, and the cell shows null.
      TableCell cell = extr.getRowAt(row).getCell(columns[column]);
      return cell != null ? cell.getValue() : null;
    }
    catch (Exception ex)
    {
      Msg.logStackTrace(ex);
      Msg.message(Msg.DIAGNOSTIC, ex.toString());
      return null;//нельзя исключение - ему некуда
    }
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    // Cells are never edited in the table; changes go through updateRow.
    return false;
  }
}
