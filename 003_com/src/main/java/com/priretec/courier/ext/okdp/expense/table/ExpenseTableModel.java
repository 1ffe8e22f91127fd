/*
 * Holds the list of expense beans behind the table and adds and removes rows. After each cell edit
 * it runs the column's "ChangerValue" handler on the row's bean and checks that bean for
 * duplicates against all rows. Cells whose property the bean reports as not good are colored red.
 * Every cell uses one shared font.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.beans.BeanColumnInfo;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.ext.okdp.expense.ExpenseData;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.table.TableMultiFont;
import com.priretec.util.Msg;

import java.awt.Color;
import java.awt.Font;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

//===================================================================================================
// Таблица расходов
//===================================================================================================
public class ExpenseTableModel extends BeanTableModel<ExpenseData> implements TableMultiFont {

	private static final long serialVersionUID = 5522561342566195441L;

	private Font defaultFont;
	
	public ExpenseTableModel(Class<ExpenseData> beanClass) throws IntrospectionException {
		super(beanClass);
	}

	public ExpenseTableModel(Class<ExpenseData> beanClass, List<ExpenseData> list) throws IntrospectionException {
		super(beanClass, list);
	}
	
	/**
	 * Строка находится за концом таблицы
	 */
	public boolean isBeyondModel(int row) {
		int rows = getRowCount();
		// True for any index at or past the row count; for an empty model that means every index
		// from 0 up.
		return row >= rows;
	}
	
	public void addRow(int row) {
		try {
			// Appending is refused when the current last row is empty. Example: 3 rows with row 2
			// empty, so addRow(3) returns without adding a row or firing an event.
			if (isBeyondModel(row)) {
				// Если предыдущая запись пустая, то не добавляем вообще
				if (row > 0) {
					ExpenseData data = getBean(row-1);
					if (data.isEmpty()) return;
				}
				// The bean is built by reflection, so the bean class needs an accessible
				// no-argument constructor.
				ExpenseData bean = (ExpenseData)getBeanDescriptor().getBeanClass().newInstance();
				if (getData() == null) {
					setData(new ArrayList<ExpenseData>());
				}
				getData().add(bean);
			} else {
				ExpenseData bean = (ExpenseData)getBeanDescriptor().getBeanClass().newInstance();
				// Inserting inside the list shifts the row at this index and every later row down
				// by one.
				getData().add(row, bean);
			}
			fireTableRowsInserted(row, row);
		} catch (InstantiationException exc) {
		} catch (IllegalAccessException exc) {}
	}

	public void removeRow(int row) {
		// Indexes outside the list, including -1, are ignored.
		if (row<0 || row >= getRowCount()) return;
		getData().remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);
		try {
			PropertyDescriptor property = ((BeanColumnInfo<ExpenseData>)getColumnInfo(column)).getPropertyDescriptor();
			// This event covers only the edited cell; the handler below may change other
			// properties of the bean.
			fireTableChanged(new TableModelEvent(this, row, row, column));
			Class<?> classChanger = (Class<?>)property.getValue("ChangerValue");
			if (classChanger != null) {
				ExpenseData expense = getBean(row);
				IChangeValue changer = (IChangeValue)classChanger.newInstance();
				// The value reaches the handler as text, and a null value stays null.
				changer.setValue(aValue != null ? aValue.toString() : null, expense);
				// Fired for the whole row so every cell repaints its color after the duplicate
				// check.
				expense.testDuplicate(getData());
				
				// нужно известить об изменении данных для установления цвета
				fireTableChanged(new TableModelEvent(this, row));
			}
		} catch (ECheckFailed exc) {
			// A failed check is shown in a dialog; the value already stored by super.setValueAt is
			// not undone here.
			JOptionPane.showMessageDialog(null, exc.getMessage(), "Ошибка ввода", JOptionPane.ERROR_MESSAGE);
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			String msg = exc.getMessage();
			if (msg == null) {
				msg = exc.toString();
			}
			// Other failures are logged and rethrown unchecked, since setValueAt cannot declare
			// checked exceptions; the message falls back to toString when it is null.
			throw new RuntimeException(msg, exc);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Color getColor(int row, int column) {
		ExpenseData expense = getBean(row);
		PropertyDescriptor property = ((BeanColumnInfo<ExpenseData>)getColumnInfo(column)).getPropertyDescriptor();
		String name = property.getName();
		
		// Only an invalid property gives a color; a valid one gives null.
		return (!expense.isGood(name)) ? Color.RED : null;
	}

	public Font getDefaultFont() {
		return defaultFont;
	}

	public void setDefaultFont(Font newFont) {
		defaultFont = newFont;
	}

	public Font getFont(int row, int column) {
		// The same font for every cell; null until setDefaultFont is called.
		return defaultFont;
	}
}
