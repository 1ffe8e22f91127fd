/*
 * Treats an empty checked cell as Boolean false, so its string form "false" takes part in the
 * inherited count comparison.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.table.ITableRow;

public class CheckFieldBlockingCertInTable extends CheckFieldValueAnmCountValueInTable
{

	@Override
	public Object getValue(final ITableRow current) {
		return (current.getValue(checkField) == null) ? false : current.getValue(checkField); 
	}
}
