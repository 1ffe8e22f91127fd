/*
 * Fails when two document fields, named by the "field" and "value" attributes, hold equal values
 * after trimming.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckFieldNotEquals extends AbstractCheckProc
{
	String field;
	String value;

	public CheckFieldNotEquals()
	{
		super("Провека на пустой рег. номер");
	}

	public CheckFieldNotEquals(String name)
	{
		super(name);
	}
	
	@Override
	public void init(final Element xnode) {
		// Both attributes name document fields; value is not a literal to compare against.
		field = xnode.getAttribute("field"); //$NON-NLS-1$
		value = xnode.getAttribute("value"); //$NON-NLS-1$

		super.init(xnode);
	}

	@Override
	public void checkDoc(DocContent docContent) throws ECheckFailed
	{
		DocField fieldDocField = docContent.getField(field);
		DocField valueDocField = docContent.getField(value);

		// If either field is absent from the document, the check passes silently.
		if (fieldDocField == null || valueDocField == null)
			return;

		// Trimming makes " 12 " and "12" equal; a null value on either side means no failure.
		if (fieldDocField.getValue() != null && valueDocField.getValue() != null
				&& fieldDocField.getValue().trim().equals(valueDocField.getValue().trim()))
		{
			fail(docContent, "ФСГС");
		}
	}

}
