/*
 * Counts table rows whose checked value, as a string, equals checkValue, and fails when that count
 * breaks the configured relation to count. The relation is one of =, !=, >, >=, <, <=. getValue is
 * the per-row hook that subclasses override to change what is compared.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckFieldValueAnmCountValueInTable extends AbstractCheckProc {

	/**
	 * An unrecognised operator sets no error, so the check then always passes.
	 */
	public String condition;
	
	public String checkValue;
	
	/** Имя таблицы */
	public String tableName;
	
	/** Проверяемое поле таблицы */
	public String checkField;
	
	public int count = 0;

	
	/**
	 * Конструктор
	 */
	public CheckFieldValueAnmCountValueInTable() {
		super("Проверка значения поля в таблице");
	}
	
	/** {@inheritDoc} */
	public void init(final Element xnode) {
		super.init(xnode);
		
		tableName = xnode.getAttribute("table");

		tableName = xnode.getAttribute("table");
	    checkField = xnode.getAttribute("checkField");
	    checkValue = xnode.getAttribute("checkValue");
	    // A missing DOM attribute reads as an empty string, which is replaced here by "true".
	    if (checkValue == null || checkValue.length() == 0) {
	    	checkValue = "true";
	    }
	    condition = xnode.getAttribute("condition");
	    if (condition == null || condition.length() == 0) {
	    	condition = "=";
	    }
	    try {
	    	// A missing or non-numeric count falls back to 0.
	    	count = Integer.parseInt(xnode.getAttribute("count"));
	    } catch (Exception e) {
	    	count = 0;
	    }

	}

	@Override
	public void checkDoc(final DocContent dc) throws ECheckFailed {
		final IDocTable table = dc.getTable(tableName);
		int find_count = 0;
		// A missing table skips the comparison, so the check passes.
		if (table != null) {
			final Iterator rows = table.getRows();
			while (rows.hasNext()) {
				final ITableRow current = (ITableRow) rows.next();
				if (current != null) {
					final Object vl = getValue(current);
					// The compare goes through toString, so a Boolean true matches checkValue
					// "true".
					if (vl != null && vl.toString().equals(checkValue))
					{
						find_count++;
					}
				}
			}
			
			// Example: condition ">=" with count 2 and one matching row gives 1 < 2, so isError is
			// true.
			boolean isError = false;
			if (condition.equals("=")) {
				isError = find_count != count;
			} else if (condition.equals("!=")) {
				isError = find_count == count;
			} else if (condition.equals(">")) {
				isError = find_count <= count;
			} else if (condition.equals(">=")) {
				isError = find_count < count;
			} else if (condition.equals("<")) {
				isError = find_count >= count;
			} else if (condition.equals("<=")) {
				isError = find_count > count;
			}
			if (isError) {
				fail(dc, checkField);
			}
		}
	}

	public Object getValue(final ITableRow current) {
		return current.getValue(checkField);
	}
}
