package com.priretec.ui.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Столбец таблицы. Базовое решение
 */
public class TableColumnInfo
{
	/** Собственный внутренний счетчик для имен колонок по умолчанию вида "Column i*"
	 */
	private static int No = 0;


	/**
	 * Created only when the first listener is added.
	 */
	private PropertyChangeSupport changeSupport;


	protected String name;
	protected String header;
	protected Class type;
	/**
	 * Доступность редактирования, изменяемая через setEditable
	 */
	protected boolean editable;
	/**
	 * Доступность редактирования, заданная при создании колонки,
	 * пересекается логическим <tt>И</tt>
	 * с <code>editable</code>
	 */
	protected boolean columnEditable;


	protected IValueConverter converter;


	/**
	 * Конструктор колонки
	 */
	public TableColumnInfo()
	{
		// The counter is read before the chained constructor increments it, so the first column
		// built this way is named "Column i0". Every constructor increments it, so numbers count
		// all columns created.
		this("Column i" + No, "Column i" + No);
	}

	/**
	 * Конструктор колонки. Тип колонки <code>String</code>.
	 * Колонка редактируемая
	 *
	 * @param name		внутреннее имя колонки
	 * @param header	что показывается как заголовок
	 */
	public TableColumnInfo(String name, String header)
	{
		this(name, header, String.class);
	}

	/**
	 * Конструктор колонки. Колонка редактируемая
	 *
	 * @param name		внутреннее имя колонки
	 * @param header	что показывается как заголовок
	 * @param type		тип данных, содержащийся в колонке
	 */
	public TableColumnInfo(String name, String header, Class type)
	{
		this(name, header, type, true);
	}

	/**
	 * Конструктор колонки
	 *
	 * @param name			внутреннее имя колонки
	 * @param header		что показывается как заголовок
	 * @param type			тип данных в колонке
	 * @param editable	доступность редактирования
	 */
	public TableColumnInfo(String name, String header, Class type, boolean editable)
	{
		this.name = name;
		this.header = header;
		this.type = type;
		this.columnEditable = editable;
		// The setter flag starts true; the effective value is columnEditable && editable, so
		// setEditable(true) never makes a column created as non-editable editable.
		this.editable = true;

		No++;
	}

	/**
	 * Конвертация значения для ячейки таблицы
	 *
	 * @param value исходное значение
	 * @return значение, используемое в таблице
	 */
	public Object getTableValue(Object value)
	{
		// Without a converter, values pass through unchanged in both directions.
		if(converter == null) {
			return value;
		}

		return converter.getTableValue(value);
	}

	/**
	 * Конвертация значения из таблицы в объект домена
	 *
	 * @param value значение, полученное таблицей
	 * @return значение, используемое в доменом объекте
	 */
	public Object getValue(Object value)
	{
		if(converter == null) {
			return value;
		}

		return converter.getValue(value);
	}

	/**
	 * @return конвертер для перевода значения в таблицу и из таблицы
	 */
	public IValueConverter getConverter()
	{
		return converter;
	}

	/**
	 * @param conv конвертер для перевода значения в таблицу и из таблицы
	 */
	public void setConverter(IValueConverter conv)
	{
		converter = conv;
	}

	/**
	 * @return	имя колонки
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param newName	новое имя колонки
	 */
	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		firePropertyChange("name", oldName, newName);
	}

	/**
	 * @return		заголовок колонки
	 */
	public String getHeader()
	{
		return header;
	}

	/**
	 * @param newHeader		новый заголовок колонки
	 */
	public void setHeader(String newHeader)
	{
		String oldHeader = header;
		header = newHeader;
		firePropertyChange("header", oldHeader, newHeader);
	}

	/**
	 * @return	тип содержимого колонки
	 */
	public Class getType()
	{
		return type;
	}

	/**
	 * @param newType тип содержимого колонки
	 */
	public void setType(Class newType)
	{
		Class oldType = type;
		type = newType;
		firePropertyChange("type", oldType, newType);
	}

	/**
	 * @return true - если колонка редактируется
	 */
	public boolean isEditable()
	{
		return columnEditable && editable;
	}

	/**
	 * @param b true - колонка доступна для редактирования
	 */
	public void setEditable(boolean b)
	{
		// Events carry the effective editability; when columnEditable is false both values are
		// false, and PropertyChangeSupport sends no event for equal values.
		Boolean oldEditable = Boolean.valueOf(isEditable());
		this.editable = b;
		Boolean newEditable = Boolean.valueOf(isEditable());
		firePropertyChange("editable", oldEditable, newEditable);
	}


	/**
	 * Add a listener for bound property changes.
	 *
	 * @param listener	The PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// A null listener is ignored.
		if (listener == null) {
			return;
		}
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove PropertyChange listener.
	 *
	 * @param listener	The listener to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener == null) {
			return;
		}
		if (changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Notify observers of a change in an observable property. This method fires PropertyChange.
	 *
	 * @param propertyName	The name of the observable property that has changed.
	 * @param oldValue	The old value of the observable property.
	 * @param newValue	The new value of the observable property.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		// Nothing is fired until a listener has been added.
		if (changeSupport == null) {
			return;
		}
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
