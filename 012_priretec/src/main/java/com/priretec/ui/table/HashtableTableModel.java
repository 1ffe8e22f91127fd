package com.priretec.ui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * HashtableTableModel основная модель для работы с таблицей, в которой ключи
 * и значения находятся в двух столбцах. Основная идея - сделать возможным
 * удаление строк левого столбца, которые представляют собой
 * ключи в хеш-таблице.
 */
public class HashtableTableModel extends AbstractTableModel {
    private String[] columnNames = new String[2];
    /**
     * Row order of the keys. Until setData() is called, rows and table are null, and getRowCount()
     * reports 0.
     */
    private List rows;
    private HashMap table;

    public HashtableTableModel(final String columnName1, final String columnName2) {
        columnNames[0] = columnName1;
        columnNames[1] = columnName2;
    }

    public HashtableTableModel(final HashMap table, final String columnName1, final String columnName2) {
        this(columnName1, columnName2);

        setData(table);
    }

    /**
     * Возвращает данные в виде хеш-таблицы
     *
     * @return Данные в виде хеш-таблицы
     */
    public HashMap getData() {
        return table;
    }

    /**
     * Создает новые данные для таблицы в виде хеш-таблицы
     *
     * @param table Данные для таблицы
     */
    public void setData(final HashMap table) {
        this.table = table;

        // Initial order follows HashMap iteration, which is unspecified.
        rows = new ArrayList();
        final Iterator it = table.keySet().iterator();
        while (it.hasNext()) {
            rows.add(it.next());
        }

        fireTableDataChanged();
    }

    /**
     * Добавляет новую строку в таблицу
     *
     * @param newKey   Ключ строки, который должен быть уникальным
     * @param newValue Значение строки
     */
    public void addRow(final String newKey, final String newValue) {
        // A duplicate key overwrites the value but appends a second row for the same key, so check
        // keyIsUniqie() first.
        table.put(newKey, newValue);
        rows.add(newKey);

        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * Удаляет строку по номеру
     *
     * @param row Номер строки
     */
    public void deleteRow(final int row) {
        if ((row < 0) || (row >= rows.size())) {
            return;
        }

        final Object key = rows.get(row);
        // Removes by key; since keys are unique, this is the entry at the given index.
        rows.remove(key);
        table.remove(key);

        fireTableRowsDeleted(row, row);
    }

    /**
     * Возвращает имя колонки с заданным номером.
     *
     * @param column int
     *               Номер колонки.
     * @return String
     *         Имя колонки с заданным номером.
     */
    @Override
    public String getColumnName(final int column) {
        return (columnNames[column] != null) ? columnNames[column] : "";
    }

    /**
     * Все ячейки доступны только для чтения.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // No cell is editable from the table, so setValueAt() is reached only from code.
        return false;
    }

    /**
     * Возвращает количество столбцов.
     *
     * @return int
     *         Количество столбцов.
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Возвращает количество строк.
     *
     * @return int
     *         Количество строк.
     */
    @Override
    public int getRowCount() {
        return (rows == null) ? 0 : rows.size();
    }

    /**
     * Возвращает данные в ячейке (строка, колонка).
     *
     * @param row    int
     *               Номер строки.
     * @param col    int
     *               Номер колонки.
     * @return Object
     *         Данные в ячейке (строка, колонка).
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        final Object key = rows.get(row);

        if (col == 0) {
            return key;
        } else {
            return table.get(key);
        }
    }

    /**
     * Задаёт данные в ячейке (строка, колонка).
     *
     * @param newValue Object
     *                 Новое значение.
     * @param row      int
     *                 Номер строки.
     * @param col      int
     *                 Номер колонки.
     */
    @Override
    public void setValueAt(final Object newValue, final int row, final int col) {
        // A null key is ignored. A null value in column 1 leaves the old value but still fires the
        // update.
        if ((col == 0) && (newValue == null)) {
            return;
        }

        // Keys and values must be Strings, or this cast throws ClassCastException.
        final String key = (String) rows.get(row);
        final String val = (String) table.get(key);

        if (col == 0) {
            // Renaming a key drops the old mapping, moves the key to the last row and carries the
            // old value over to the new key.
            table.remove(key);
            rows.remove(row);
            rows.add(newValue);

            if (val != null) {
                table.put(newValue, val);
            }
        } else if (newValue != null) {
            table.put(key, newValue);
        }

        if (col == 0) {
            fireTableDataChanged();
        } else {
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Проверяет уникальность введенного ключа.
     *
     * @param key String
     *            Ключ, для которого проверяется уникальность.
     * @return boolean
     *         true, если заданный ключ уникален.
     */
    public boolean keyIsUniqie(final String key) {
        final boolean result = !table.containsKey(key);

        return result;
    }
}
