package com.priretec.dictionary.model;

import com.priretec.util.ResultSetIterator;

import java.text.Format;

/**
 *	Строковая ячейка таблицы системы
 */
//---------------------------------------------------------------------------
@SuppressWarnings("WeakerAccess")
public class TableCell {
//---------------------------------------------------------------------------
	private TableColumn	column;
	private Object value;

	public TableCell()
	{
	}

	public TableCell(TableColumn _column)
	{
		column = _column;
	}

	public TableCell(TableColumn _column, Object _value)
	{
		column = _column;
		// The column must be set first, because setValue converts through the column's type.
		setValue(_value);
	}

	public TableCell(TableColumn _column, String _value)
	{
		column = _column;
		setValue(_value);
	}

	public TableCell(final TableColumn _column, final ResultSetIterator rsIter)
	{
		column = _column;
		// Consumes the next value from the iterator, so cells must be built in result-column
		// order.
		final Object data = rsIter.next();
		setValue(data);
	}

	// Конструктор ячейки с сохранением значения
	public TableCell(TableCell cell)
	{
		column = cell.column;
		// Copies the stored value as is, without conversion.
		value = cell.value;
	}

	// проверка эквивалентности значения ячеек
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) return true;
		if (obj == null || !(obj instanceof TableCell))
			return false;
		final TableCell cell = (TableCell)obj;
		// одна и та же колонка
		if (!column.equals(cell.column))
			return false;
		// пустая ячейка
		if (isEmpty())
			return cell.isEmpty();
		// есть значение ячейки
		return value.equals(cell.value);
	}

	@Override
	public String toString() {
		return column + "=" + value;
	}

	public TableColumn getColumn()
	{
		return column;
	}

	// значение ячейки
	public Object getValue() {
		return value;
	}

	// отображаемое на экране значение ячейки
	public String getValueAsString()
	{
		if (value == null)
			return "";
		final Format f = column.getFormat();
		// Uses the column's format when there is one. Otherwise toString.
		return (f != null) ? f.format(value) : value.toString();
	}

	// не заполнена ли ячейка
	public boolean isEmpty()
	{
		//noinspection ConstantConditions
		return (
			(value == null)
				||
			value.equals("")
		);
	}

	// копирование значения из другой ячейки
	void assign(final TableCell cell)
	{
		// Copies only the value. The column stays, and no conversion is done.
		value = cell.value;
	}

	// создание нового идентификатора для добавляемой записи
	void generateIdentifier() throws Exception
	{
		// A GUID is generated only for an empty key cell of a table with history enabled.
		if (
			(column.isKey())
				&&
			(isEmpty())
				&&
			(column.getTable().isHistory())
		)
		{
			value = column.generateGUID();
		}
	}

	// введение значения с учетом типа поля
	private void setValue(Object newValue)
	{
		value = column.translateValue(newValue);
	}
//---------------------------------------------------------------------------
};
//---------------------------------------------------------------------------
