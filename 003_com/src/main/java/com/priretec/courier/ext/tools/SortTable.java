package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.table.IDocTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * Нужен чтобы прочитать табличный компонент и сортировать его в памяти
 */
public class SortTable
{
	/**
	 * Описание колонки для сортировки
	 */
	protected class OrderGuide
	{
		/**
		 * имя колонки в таблице
		 */
		public String column;
		/**
		 * порядковый номер колонки в таблице 
		 */
		public int columnNumber;
		/**
		 * порядок сортировки: true=по возрастанию, false=по убыванию
		 */
		public boolean ascending;
	}

	/**
	 * Нужен для сравнения двух строк
	 */
	protected class CompareRows implements Comparator
	{
		List<OrderGuide> orders;
		
		protected CompareRows(String order)
		{
			orders = getOrderGuide(order);
		}
		
		protected CompareRows(List<OrderGuide> orders)
		{
			this.orders = orders;
		}
		
		@Override
		public boolean equals(Object o) 
		{
			// Returns true for any String[], whatever its contents.
			return o instanceof String[];
		}

		@Override
		public int compare(Object o1, Object o2) 
		{
			Object[] first = (Object[])o1;
			Object[] second = (Object[])o2;
			Object valueFirst;
			Object valueSecond;
			int cmp = 0;
			Iterator<OrderGuide> it = orders.iterator();
			// Columns are compared in the order given, and the first non-equal column decides.
			while (cmp == 0 && it.hasNext())
			{
				OrderGuide guide = it.next();
				try
				{
					valueFirst = first[guide.columnNumber];
					valueSecond = second[guide.columnNumber];
					cmp = compareValue(valueFirst, valueSecond, guide.ascending);
				}
				catch (IndexOutOfBoundsException exc)
				{
					// A column index beyond the row counts as equal, and the next column decides.
					cmp = 0;
				}
			}
			return cmp;
		}
		
		int compareValue(Object first, Object second, boolean ascending)
		{
			int cmp;
			// Nulls sort first even for descending columns, because the sign flip is applied only
			// to non-null values.
			if (first == null && second == null) {
				cmp = 0;
			}
			else if (first == null) {
				cmp = -1;
			}
			else if (second == null) {
				cmp = 1;
			}
			else
			{
				if (first instanceof Comparable && second instanceof Comparable) {
					// Two Comparable values of unrelated types throw ClassCastException here. Only
					// non-Comparable values fall back to comparing toString.
					cmp = ((Comparable)first).compareTo(second);
				}
				else {
					cmp = first.toString().compareTo(second.toString());
				}
				if (!ascending) {
					cmp = - cmp;
				}
			}
			return cmp;
		}
	}
	
	
	protected IDocTable table;

	public SortTable(IDocTable table)
	{
		this.table = table;
	}

	public void sort(String order)
	{
		List<Object[]> array = getArray();
		sortArray(array, order);
		setArray(array);
	}

	/**
	 * Возвращяет табличную часть в виде списка строк. 
	 * Строка - это массив всех колонок.
	 */
	protected List<Object[]> getArray()
	{
		int rows = table.getRowCount();
		String[] columns = table.columnNames();
		List<Object[]> array = new ArrayList<Object[]>();
		for (int i = 0; i < rows; i++)
		{
			Object[] line = new Object[columns.length]; 
			array.add(line);
			for (int n = 0; n < columns.length; n++)
			{
				line[n] = table.getValue(i, columns[n]);
			}
		}
		return array;
	}
	
	/**
	 * Устанавливает значения в таблицу. 
	 * @param array список строк таблички (каждая строка массив значений колонок)
	 */
	protected void setArray(List<Object[]> array)
	{
		int rows = table.getRowCount();
		String[] columns = table.columnNames();
		while (rows > array.size())
		{
			// Extra rows are removed from the end.
			table.removeRow(--rows);
		}
		if (rows < array.size())
		{
			rows = array.size();
			// Grows the table so that its last row index is array.size() - 1.
			table.addRowsTo(rows - 1);
		}
		for (int i = 0; i < rows; i++)
		{
			Object[] line = array.get(i);
			for (int n = 0; n < columns.length; n++)
			{
				table.setValue(line[n], i, columns[n]);
			}
		}
	}

	/**
	 * Нужен чтобы сортировать список строк таблицы
	 */
	protected void sortArray(List array, String order)
	{
		Object[] elements = array.toArray();
		// Arrays.sort on objects is stable, so rows equal on every order column keep their
		// relative order.
		Arrays.sort(elements, new CompareRows(order));
		array.clear();
		array.addAll(Arrays.asList(elements));
	}

	/**
	 * Возвращает массив строк, в элементах которые колонки с перечиленными аттрибутами.
	 * @param array список строк таблички (каждая строка массив значений колонок)
	 * @param keyValues Имя и значение полей по которым срезается таблица
	 * @return список наденных строк
	 */
	protected Iterator<Object[]> find(List<Object[]> array, Map<String, Object> keyValues)
	{
		String[] columns = table.columnNames();
		// Probe row: only key columns are filled, and the comparator looks only at those columns.
		// A null key value matches only null cells.
		Object[] line = new Object[columns.length];
		StringBuffer keyColumns = new StringBuffer();
		Iterator<Map.Entry<String, Object>> it = keyValues.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> entry = it.next();
			String column = entry.getKey();
			keyColumns.append(column);
			if (it.hasNext()) keyColumns.append(',');
			for (int i = 0; i < columns.length; i++)
			{
				if (column.equals(columns[i]))
				{
					line[i] = entry.getValue();
				}
			}
		}
		CompareRows comparator = new CompareRows(keyColumns.toString());
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < array.size(); i++)
		{
			Object[] arrayLine = array.get(i);
			// compareTo equality is used, so BigDecimal 1.0 and 1.00 match.
			if (comparator.compare(arrayLine, line) == 0) 
			{
				list.add(arrayLine);
			}
		}
		return list.iterator();
	}
	
	/**
	 * Создает список полей с указанием за каким номером каждое поле
	 */
	protected List<OrderGuide> getOrderGuide(String order)
	{
		// Format is "column [asc|desc], ...", with direction case-insensitive and defaulting to
		// asc. An entry with any other direction word is dropped. An empty string gives an empty
		// list.
		List<OrderGuide> orders = new ArrayList<OrderGuide>(); 
		String columnName;
		String guideName;
		StringTokenizer st = new StringTokenizer(order, ",");
		String[] columns = table.columnNames();
		while (st.hasMoreTokens())
		{
			String param = st.nextToken().trim();
			StringTokenizer stParam = new StringTokenizer(param);
			columnName = stParam.nextToken();
			guideName = stParam.hasMoreTokens() ? stParam.nextToken() : "asc";
			OrderGuide guide = new OrderGuide();
			guide.column = columnName;
			// A name not found among the columns keeps columnNumber 0, so the first column is
			// used.
			for (int i = 0; i < columns.length; i++)
			{
				if (columnName.equals(columns[i])) {
					guide.columnNumber = i;
					break;
				}
			}
			if (guideName.equalsIgnoreCase("asc")) {
				guide.ascending = true;
			}
			else if (guideName.equalsIgnoreCase("desc")) {
				guide.ascending = false;
			}
			else continue;
			orders.add(guide);
		}
		return orders; 
	}
}
