/*
 * Reuses the trigger field, value and destination list read by SetOtherNotEditable.init, but
 * enables each destination field when the trigger value equals value exactly, with case kept and
 * no trimming.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

/**
 * Процедура, делающая группу полей редактируемой.
 * 
 *
 */
public class SetOtherEditable extends SetOtherNotEditable
{
	public void invoke(IEditActionAccess acc,DocContent dc, String fieldName)
	{
		if(!dc.getField(field).getValue().equals(value))
			return;
		int n = destination.size();
		if(n == 0) return;
		for(String fieldToSet : destination)
			acc.setEnabled(fieldToSet, true);
	}
}
