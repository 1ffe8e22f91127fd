/*
 * Looks up and applies a code in an expense table cell through a handler class named by the
 * "ChangerValue" attribute of the column's bean property; if that attribute is absent both methods
 * do nothing.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.beans.BeanColumnInfo;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.beans.PropertyDescriptor;

import javax.swing.JTable;
import javax.swing.JTextField;

public class ExpenseCodeTableCellEditor extends CodeTableCellEditor {
	private static final long serialVersionUID = 1838900189077070523L;

	@Override
	public void findCode(JTextField field) throws Exception {
		// A new handler instance is created on each call, so handlers keep no state between
		// lookups.
		PropertyDescriptor property = getPropertyDescriptorByColumn(columnIndex);
		Class<?> classChanger = (Class<?>)property.getValue("ChangerValue");
		if (classChanger != null) {
			IChangeValue changer = (IChangeValue)classChanger.newInstance();
			changer.findValue(field, getStateHolder());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setCode(String code, JTable table, int row) throws Exception {
		PropertyDescriptor property = getPropertyDescriptorByColumn(columnIndex);
		Class<?> classChanger = (Class<?>)property.getValue("ChangerValue");
		BeanTableModel<ExpenseData> model = (BeanTableModel<ExpenseData>)table.getModel();
		if (classChanger != null) {
			// The handler writes the code into the bean of this row, then the bean is checked
			// against every row of the model for duplicates.
			ExpenseData expense = model.getBean(row);
			IChangeValue changer = (IChangeValue)classChanger.newInstance();
			changer.setValue(code, expense);
			expense.testDuplicate(model.getData());
		}
	}

	private PropertyDescriptor getPropertyDescriptorByColumn(int column) {
		@SuppressWarnings("unchecked")
		BeanTableModel<ExpenseData> dataModel = (BeanTableModel<ExpenseData>)table.getModel();
		// The cast requires the table's model to be a BeanTableModel itself, not a wrapper around
		// one.
		return ((BeanColumnInfo<?>)dataModel.getColumnsInfo().get(column)).getPropertyDescriptor();
	}
}
