/*
 * Lets a dictionary fill read and write named properties of one expense bean; the document and row
 * are ignored.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.fill.dict.FillVisitor;
import com.priretec.courier.ext.okdp.expense.ExpenseData;

class FillExpense implements FillVisitor {

	private ExpenseData expense;

	FillExpense(ExpenseData expense) {
		this.expense = expense;
	}

	@Override
	public void setDocContent(DocContent dc) {
	}

	@Override
	public void setRow(int row) {
	}

	@Override
	public void putValue(String fieldName, String value) throws Exception {
		expense.setProperty(fieldName, value);
	}

	@Override
	public String getValue(String fieldName) throws Exception {
		Object value = expense.getProperty(fieldName);
		// A missing value reads as an empty string, never null.
		return value != null ? value.toString() : "";
	}
}
