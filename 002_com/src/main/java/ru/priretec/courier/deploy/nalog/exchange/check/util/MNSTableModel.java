/*
 * Read-only table model over a fixed array of rows and column titles. AbstractTableModel's default
 * isCellEditable returns false for every cell.
 */
package ru.priretec.courier.deploy.nalog.exchange.check.util;

import javax.swing.table.AbstractTableModel;

/**
 * Таблица только для чтения: строки значений и заголовки столбцов (формы файла отчетности).
 */
public class MNSTableModel extends AbstractTableModel {

	private final Object[][] data;

	private final String[] columnNames;

	public MNSTableModel(Object[][] data, String[] columnNames) {
		this.data = data;
		this.columnNames = columnNames;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Indexes the array directly, so each row needs at least as many values as there are
		// column titles.
		return data[row][column];
	}
}
