package com.priretec.courier.doc.table;

import java.util.Iterator;

/**
 * <p>Интерфейс предоставляет методы для работы с таблицей:
 * добавлением, удалением, перемещением строк, для получения/установки значений в ячейке таблицы и т.д.
 */
public interface IDocTable {

    /** @return Наименование таблицы */
    String getName();

    /** @return Является ли таблица пустой? */
    boolean isEmpty();

    /** @return Количество столбцов. */
    int getColumnCount();

    /** @return Количество строк. */
    int getRowCount();

    /** @return Имена фактических полей таблицы (не рассматриваем равенство полей). */
    String[] columnNames();

    /** @return Наименование столбца, полям которого мы расмматриваем, как равные. */
    String getEqualColumn(String columnName);

    /** @return Тип столбца таблицы. */
    TableColumnType getColumnType(String columnName);

    /** @return Информация о таблице. */
    DocTableInfo getDocTableInfo();

    /** @return Значений таблицы в строке index столбца columnName. */
    Object getValue(int rowIndex, String columnName);

    /** Устанавливает значение в таблице в строке rowIndex в столбце columnName. */
    void setValue(Object value, int rowIndex, String columnName);

    /** Присваивает содержательную часть таблицы table. */
    void assign(IDocTable table);

    /** @return Итератор по строкам таблицы. */
    Iterator getRows();

    /** @return Строка по индеку. */
    ITableRow getRow(int rowIndex);

    /** Добавляет строку в таблицу после строки rowIndex. */
    void addRow(int rowIndex);

    /** Добавляет строку в таблицу. */
    void addRow();

    /** Добавляет строки в таблицу после строки rowIndex. */
    void addRowsTo(int rowIndex);

    /** Удаляет строку rowIndex из таблицы.
     * @return Удалённое значение. */
    Object removeRow(int rowIndex);

    /** Перемещает строку fromIndex после строки toIndex. */
    void moveRow(int fromIndex, int toIndex);

    /** Перемещает несколько строк rowIndexes после строки toIndex. */
    void moveRow(int[] rowIndexes, int toIndex);

    /** Копирует значение строки rowIndex в строку row. */
    void copyRowValues(int rowIndex, ITableRow row);

    /** Создаёт фильтр над таблицей table, по столбцу filtredColumn.  */
    IDocTable createFilterTable(IDocTable table, int filtredColumn);

    /** Ограничена ли фильтром строка table. */
    boolean isFiltered(ITableRow table);

    /** Ограничена ли таблица фильтром?  */
    boolean isFiltered();

    /** Ограничена ли таблица пустым фильтром? */
    boolean isEmptyFilter();

    /** Если мы рассматриваем таблицу, как мастер, вернём индекс в фильтрованной таблице,
     *  если она существует, иначе вернём индекс в оригинальной таблице. */
    int getFilterRowIndex(int rowIndex);

    /** Если мы рассматриваем таблицу, как мастер, вернём индекс в оригинальной таблице,
     *  если она существует, иначе вернём индекс в текущей таблице. */
    int getUnfilterRowIndex(int rowIndex);

    /** Возвращает индекс строки в основной таблице. */
    int findMasterTableRow(IDocTable masterTable, int rowIndex);
}
