/*
 * Counts rows whose checked value equals checkValue, skipping rows flagged REG_INFO_IS_BLOCKING.
 * It then compares the count with the configured number using the inherited condition.
 * Configuration and getValue come from CheckFieldValueAnmCountValueInTable; only the counting step
 * differs.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.FieldNames;

import java.util.Iterator;

public class CheckCryptAndBlockingInTable extends CheckFieldValueAnmCountValueInTable
{
	public void checkDoc(final DocContent dc) throws ECheckFailed {
		final IDocTable table = dc.getTable(tableName);
		int find_count = 0;
		// Without the table no comparison is made and the check passes.
		if (table != null) {
			final Iterator rows = table.getRows();
			while (rows.hasNext()) {
				final ITableRow current = (ITableRow) rows.next();
				if (current != null) {
					final boolean isBlocking = isBlocking(current);
					final Object vl = getValue(current);
					// With checkValue "true", a row that holds true but is flagged blocking is not
					// counted.
					if (vl != null && vl.toString().equals(checkValue) && !isBlocking)
					{
						find_count++;
					}
				}
			}
			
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
	private boolean isBlocking(final ITableRow current) {
		// A null flag means not blocking; a non-null value must be a Boolean.
		return (current.getValue(FieldNames.REG_INFO_IS_BLOCKING) == null) ? false : ((Boolean)current.getValue(FieldNames.REG_INFO_IS_BLOCKING)).booleanValue(); 
	}
}
