package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;

import java.awt.Component;
import java.util.Iterator;
import java.util.Properties;

/**
 * Реализация интерфейса для звтрузки зависимой таблицы (при редактировании строки)
 */
public class RelDictAccess implements IDictActionAccess
{
  /**
   * Связь родительской таблицы с редактируемой
   */
  private Table table;
  /**
   * Редактируемая таблица
   */
  private ExtractTableModel tableModel;
  /**
   * Текущая строка
   */
  private int selectedRow;


  /**
   * Конструктор
   * @param table связь с таблицей
   * @param tableModel таблица
   */
  public RelDictAccess(Table table, ExtractTableModel tableModel)
  {
    this.table = table;
    this.tableModel = tableModel;
    // -1 means no row is selected; at most one row is ever selected.
    selectedRow = -1;
  }


  /**
   * Установка курсора в таблице
   * @param row номер строки
   */
  public void setSelection(int row)
  {
    // No range check is made; row must be a model index or -1.
    selectedRow = row;
  }


  /**
   * Получение связи справочника, с которым работаем
   * @return Таблица
   */
  public Table getTable()
  {
    return table;
  }


  /**
   * Получение фильтра
   * @return фильтр
   */
  public TableRecord getFilterRow()
  {
    return tableModel.getFilterRow();
  }


  /**
   * Получение пустой строки
   * @return пустая строка
   */
  public TableRecord getInsertRow()
  {
    return tableModel.getInsertRow();
  }



  /**
   * Получение количества выбранных строек
   * @return количество строк
   */
  public int getSelectedRowCount()
  {
    // Always 0 or 1.
    return selectedRow==-1 ? 0 : 1;
  }



  /**
   * Получение текущей строки
   * @return текущая строка
   * @throws Exception ошибка получения строки
   */
  public TableRecord getSelectedRow() throws Exception
  {
    return selectedRow==-1 ? null : tableModel.getRow(selectedRow);
  }


  /**
   * Получение набора текущих строк
   * @return набор строк
   */
  public Iterator getSelectedRows() throws Exception
  {
    // Always null, so callers cannot iterate selected rows through this class.
    return null;
  }


  /**
   * Установка строки фильтра, и последующее обновление данных
   * @param filterRow строка фильтра
   * @throws Exception ошибка обновления
   */
  public void setFilterRow(TableRecord filterRow) throws Exception
  {
    tableModel.setFilterRow(filterRow);
  }


  /**
   * Обновление текущей строки
   * @param row новые значения строки
   * @throws Exception ошибка обновления
   */
  public void updateSelectedRow(TableRecord row) throws Exception
  {
    // Does nothing while no row is selected.
    if (selectedRow != -1)
      tableModel.updateRow(selectedRow, row);
  }


  /**
   * Удаление всех выбранных строк
   * @throws Exception ошибка удаления строк
   */
  public void deleteSelectedRows() throws Exception
  {
    // selectedRow is left unchanged and then indexes the row that moved up into the deleted row's
    // place.
    if (selectedRow != -1)
      tableModel.deleteRow(selectedRow);
  }


  /**
   * Добавление новой строки
   * @param row новая строка
   * @throws Exception ошибка добавления строки
   */
  public void addRow(TableRecord row) throws Exception
  {
    // Added regardless of the current selection.
    tableModel.addRow(row);
  }



  /**
   * Получение главного окна
   * @return окно
   */
  public Component getParentComponent()
  {
    // Always null, so dialogs and messages opened through this access get no parent component.
    return null;
  }


  /**
   * Получение репозитория свойствами программы
   * @return репозитарий
   */
  public Properties getStateHolder()
  {
    // Always null; PropertyAction then neither restores nor saves dialog state.
    return null;
  }
}
