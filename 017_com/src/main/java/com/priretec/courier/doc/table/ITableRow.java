package com.priretec.courier.doc.table;

import com.priretec.courier.doc.contents.IContent;

/** <p>Строка таблицы, аналог строки в JDBC.
 *  <p>Столбец определяется по имени: getValue(name), setValue(value, name).
 */
public interface ITableRow extends IContent {

    /** @return Значение ячейки в столбце columnName. */
    Object getValue(String columnName) throws IndexOutOfBoundsException;

    /** Устанавливает значение ячейки в столбце columnName. */
    void setValue(Object value, String columnName) throws IndexOutOfBoundsException;
   
    /** @return Описатель ячейки в столбце columnName. */
    ITableColumn getColumn(String columnName) throws IndexOutOfBoundsException;

    /** @return Количество столбцов в таблице. */
    int getColumnCount();

    /** @return Является ли строка пустой? */
    boolean isEmpty();

    /** @return Информацию о таблице. */
    DocTableInfo getTableInfo();

    /** @return Индекс строки в таблице. */
    int getRowIndex();

    /** Устанавливает индекс строки в таблице. */
    void setRowIndex(int rowIndex);
}
