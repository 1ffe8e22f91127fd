package com.priretec.ui.table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose columns are described by TableColumnInfo (name, header, type, editing) and
 * whose rows are Object[] arrays held in data, one element a column.
 */
public class TypedTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 5361440815180006498L;

	/** Строки модели, каждая - массив значений по колонкам */
	protected List data;

	/** Описания колонок, TableColumnInfo */
	protected List<TableColumnInfo> columns = new ArrayList<TableColumnInfo>();

	public TypedTableModel()
	{
		this(0);
	}

	public TypedTableModel(int initSize)
	{
		data = new ArrayList(initSize);
	}

	/**
	 * Модель из rows пустых строк и columnCount колонок с именами по умолчанию
	 */
	public TypedTableModel(int rows, int columnCount)
	{
		this(rows);
		for (int i = 0; i < columnCount; i++) {
			columns.add(new TableColumnInfo());
		}
		for (int i = 0; i < rows; i++) {
			data.add(new Object[columnCount]);
		}
	}

	/**
	 * @param size			начальная емкость
	 * @param columnInfo	описания колонок, TableColumnInfo
	 */
	public TypedTableModel(int size, AbstractList columnInfo)
	{
		this(size);
		columns.addAll(columnInfo);
	}

	/**
	 * Вставка колонки в позицию index; в строки добавляется пустое значение.
	 */
	public void addColumn(int index, TableColumnInfo info)
	{
		columns.add(index, info);
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				Object[] src = (Object[])data.get(i);
				Object[] dst = new Object[src.length + 1];
				System.arraycopy(src, 0, dst, 0, index);
				System.arraycopy(src, index, dst, index + 1, src.length - index);
				data.set(i, dst);
			}
		}
		fireTableStructureChanged();
	}

	public TableColumnInfo getInfoFor(int column)
	{
		return columns.get(column);
	}

	/**
	 * @return внутреннее имя колонки
	 */
	public String getColumnID(int column)
	{
		return getInfoFor(column).getName();
	}

	/**
	 * @return номер колонки по ее внутреннему имени, -1 если такой нет
	 */
	public int getColumnIndex(String columnID)
	{
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equals(columnID)) {
				return i;
			}
		}
		return -1;
	}

	public void setColumnEditable(int column, boolean editable)
	{
		getInfoFor(column).setEditable(editable);
	}

	/**
	 * Разрешение или запрет редактирования всех колонок
	 */
	public void setEditable(boolean editable)
	{
		for (TableColumnInfo info : columns) {
			info.setEditable(editable);
		}
	}

	public int getRowCount()
	{
		return data.size();
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public String getColumnName(int column)
	{
		return getInfoFor(column).getHeader();
	}

	public Class getColumnClass(int column)
	{
		return getInfoFor(column).getType();
	}

	public boolean isCellEditable(int row, int column)
	{
		return getInfoFor(column).isEditable();
	}

	public Object getValueAt(int row, int column)
	{
		return ((Object[])data.get(row))[column];
	}

	public Object getValueAt(int row, String columnID)
	{
		return getValueAt(row, getColumnIndex(columnID));
	}

	public void setValueAt(Object value, int row, int column)
	{
		((Object[])data.get(row))[column] = value;
		fireTableCellUpdated(row, column);
	}
}
