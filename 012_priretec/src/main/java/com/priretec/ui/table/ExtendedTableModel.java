package com.priretec.ui.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * ExtendedTableModel это расширение стандартной таблицы.
 * Отличие от стандартной таблицы в том что имеется буфер
 * строк внутри самой ExtendedTableModel.
 */

public abstract class ExtendedTableModel extends AbstractTableModel {
	/**
	 * Raw Vector; rows are kept in insertion order, and indexes match the table's model rows.
	 */
	protected Vector rows = new Vector();

	/**
	 * Returns the number of rows in this data table.
	 * 
	 * @return the number of rows in the model
	 */
	@Override
	public int getRowCount() {

		return (rows == null) ? 0 : rows.size();
	}

	/**
	 * Добавляет строку к данным.
	 * 
	 * @param r Объект для добавления в модель.
	 */
	public void addRow(Object r) {

		rows.add(r);

		// The appended row is always the last one, so with 3 rows already present the event covers
		// index 3.
		int row = getRowCount() - 1;
		fireTableRowsInserted(row, row);
	}

	/**
	 * Удаляет строку из модели.
	 * 
	 * @param aRow int (номер строки)
	 * @return Object
     */

	public Object deleteRow(int aRow) {

		// An index out of range returns null with no event; a stored null element also returns
		// null.
		if ((aRow < 0) || (aRow >= rows.size())) {
			return null;
		}

		Object obj = rows.elementAt(aRow);
		rows.removeElementAt(aRow);

		fireTableRowsDeleted(aRow, aRow);

		return obj;
	}

	/**
	 * Возвращает строку из модели.
	 * 
	 * @param aRow int (номер строки)
	 * @return Object
     */
	public Object getFromRow(int aRow) {

        if ((aRow < 0) || (aRow >= rows.size())) {
            return null;
        }

		return rows.elementAt(aRow);
	}

	/**
	 * Обновление отображения строки.
	 * 
	 * @param aRow int
     */
	public void updateRow(int aRow) {

		if ((aRow < 0) || (aRow >= rows.size())) {
			return;
		}

		fireTableRowsUpdated(aRow, aRow);
	}
}
