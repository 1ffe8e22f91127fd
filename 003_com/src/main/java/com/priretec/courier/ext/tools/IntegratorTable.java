/*
 * Merges another table's rows into the wrapped table, summing the calculation columns of rows
 * whose key columns match and appending rows with no match, then writes the result back through
 * SortTable's array methods. Both column lists use SortTable's comma-separated "name [asc|desc]"
 * syntax. removeZero blanks calculation cells that compare equal to zero.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.table.IDocTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IntegratorTable extends SortTable 
{
	private static BigDecimal ZERO = new BigDecimal(0);
	
	private List<OrderGuide> keyColumns;
	private List<OrderGuide> calcColumns;
	
	public IntegratorTable(IDocTable table, String keyColumns, String calcColumns)
	{
		super(table);
		this.keyColumns = getOrderGuide(keyColumns);
		this.calcColumns = getOrderGuide(calcColumns);
	}
	
	public List<String> getKeyColumns() {
		return getColumns(keyColumns);
	}

	public List<String> getCalcColumns() {
		return getColumns(calcColumns);
	}

	public void add(IDocTable addTable)
	{
		List<Object[]> target = getArray();
		// Source rows are read by this table's column positions, so addTable needs the same column
		// order.
		List<Object[]> source = new SortTable(addTable).getArray();
		for (int row = 0; row < source.size(); row++)
		{
			Object[] line = source.get(row);
			boolean add = false;
			// Every matching target row gets the sum. An appended row joins the target list, so
			// later source rows with its key add into it: target A=5 with source rows A=3, B=2 and
			// B=4 gives A=8 and a new row B=6.
			Iterator<Object[]> it = find(target, getKeyValues(line, keyColumns));
			while (it.hasNext())
			{
				addSum(it.next(), line);
				add = true;
			}
			if (!add) {
				target.add(line);
			}
		}
		setArray(target);
	}

	public void removeZero()
	{
		int rows = table.getRowCount();
		Iterator<OrderGuide> it = calcColumns.iterator();
		while (it.hasNext())
		{
			OrderGuide order = it.next();
			for (int i = 0; i < rows; i++)
			{
				try {
					// getSum maps null or non-numeric values to zero, so such cells are also set
					// to null; compareTo ignores scale, so 0.00 counts as zero.
					BigDecimal sum = getSum(table.getValue(i, order.column));
					if (sum.compareTo(ZERO) == 0) {
						table.setValue(null, i, order.column);
					}
				} catch (Exception exc) {
				}
			}
		}
	}

	private Map<String, Object> getKeyValues(Object[] line, List<OrderGuide> orders)
	{
		Map<String, Object> keyValues = new HashMap<String, Object>();
		Iterator<OrderGuide> it = orders.iterator();
		while (it.hasNext())
		{
			OrderGuide order = it.next();
			keyValues.put(order.column, line[order.columnNumber]);
		}
		return keyValues;
	}
	private void addSum(Object[] target, Object[] source)
	{
		Iterator<OrderGuide> it = calcColumns.iterator();
		while (it.hasNext())
		{
			OrderGuide order = it.next();
			int column = order.columnNumber;
			// The sum is stored as a BigDecimal even if the cell held a string.
			target[column] = getSum(target[column]).add(getSum(source[column]));
		}
	}

	private BigDecimal getSum(Object o)
	{
		if (o instanceof BigDecimal) {
			return (BigDecimal)o;
		}
		try {
		return new BigDecimal(o.toString());
		} catch (Exception exc) {
			return ZERO;
		}
	}

	private List<String> getColumns(List<OrderGuide> orders)
	{
		List<String> columns = new ArrayList<String>();
		Iterator<OrderGuide> it = orders.iterator();
		while (it.hasNext())
		{
			columns.add(it.next().column);
		}
		return columns;
	}
}
