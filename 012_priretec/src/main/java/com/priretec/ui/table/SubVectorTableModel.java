/*
 * Two-column checklist model: each row is an element of list, column NAME shows its toString and
 * column ACCESS shows whether subList contains it. Toggling the ACCESS cell adds the element to
 * subList or removes it, so the list passed to setData is edited in place and getSubList reports
 * the current selection. Column names and tooltips come from the constructor arrays, while column
 * classes and editability are fixed per column index.
 */
package com.priretec.ui.table;

import java.util.List;

public class SubVectorTableModel<T>
				extends SortedToolTipedTableModel
				implements IToolTipedTableModel
{
	private static final long serialVersionUID = 5123627347904879712L;

	/**
	 * Column indices; FIELD_COUNT is the column count reported to tables, so the names and tips
	 * arrays need at least two entries.
	 */
	static final int NAME   = 0;
	static final int ACCESS = 1;
	static final int FIELD_COUNT = 2;

	private static Class<?>[]  colClasses  = {String.class, Boolean.class};

	private String[] colNames;
	private String[] colTips;
	protected List<T> list;
	protected List<T> subList;

	public SubVectorTableModel(String[] names, String[] tips)
	{
		this(names, tips, null, null);
	}

	public SubVectorTableModel(String[] names, String[] tips,
                             List<T> l, List<T> sl)
	{
		colNames = names;
		colTips  = tips;

		setColumnInfos(names);
		setData(l, sl);
	}

	public void setData(List<T> _list, List<T> _subList)
	{
		list = _list;
		subList = _subList;
		fireTableDataChanged();
	}

	/**
	 * @return текущая выборка
	 */
	public List<T> getSubList()
	{
		return subList;
	}

	/** количество строк модели
	 */
	public int getRowCount()
	{
		// The row count follows list alone; elements that are only in subList add no rows.
		return (list != null) ? list.size() : 0;
	}

	/** количество колонок модели
	 */
	public int getColumnCount()
	{
		return FIELD_COUNT;
	}

	/** класс колонки
	 */
	public Class<?> getColumnClass(int column)
	{
		return colClasses[column];
	}

	/** наименование заголовка колонки
	 */
	public String getColumnName(int column)
	{
		return colNames[column];
	}

	/**
	 * Возвращается тултип колонки
	 */
	public String getColumnToolTip(int column)
	{
		return colTips[column];
	}

  @SuppressWarnings("boxing")
	public Object getValueAt(int row, int column)
	{
		Object result = null;

		if (list != null) {
			Object o = list.get(row);

			switch (column) {
				case NAME:
					result = o.toString();
					break;
				case ACCESS:
					// Membership is tested with contains, so it follows the elements' equals.
					result = new Boolean(subList.contains(o));
					break;
			}
		}

		return result;
	}

	/**
	 * Indexed by column: only ACCESS is editable.
	 */
	private static boolean[] colEditable = {false, true};

	/** возвращает признак редактируемости ячейки
	 */
	public boolean isCellEditable(int row, int column)
	{
		if ((list != null) == false) {
		  return false;
		}
    // A row at or past the end of list is never editable.
    if ((row < list.size()) == false) {
		  return false;
		}

		return colEditable[column];
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (list != null) {
			T o = list.get(row);

			switch (column) {
				case ACCESS:
				  {
  					// Unboxing cast, so value must be a non-null Boolean.
  					boolean b = (Boolean)value;
  					// Example: checking a row whose element is absent (i == -1) appends it;
  					// unchecking one found at index 4 removes index 4; unchecking an absent
  					// element leaves subList unchanged.
  					int i = subList.indexOf(o);
  					if(b) {
  						if(i == -1) {
  							subList.add(o);
  						}
  						else {
  							subList.set(i, o);
  						}
  					}
  					else if(i != -1) {
  						subList.remove(i);
  					}

  					fireTableDataChanged();
				  }
			}
		}
	}
}
