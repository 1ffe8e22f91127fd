/*
 * An empty cell becomes Boolean false. A row whose IS_BLOCKING is anything but null or false
 * yields "false", so with the default checkValue "true" blocked rows are never counted.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.table.ITableRow;

public class CheckFieldBlockingCertInTable2 extends CheckFieldValueAnmCountValueInTable
{
	@Override
	public Object getValue(final ITableRow current) {
		if (current.getValue(checkField) == null) { 
			return false;
		} else {
			if (current.getValue("IS_BLOCKING") == null || current.getValue("IS_BLOCKING").equals(false)) {
				return current.getValue(checkField);
			} else {
				// A string rather than a Boolean, but it is compared through toString, so the
				// effect is the same.
				return "false";
			}
		}
	}
}
