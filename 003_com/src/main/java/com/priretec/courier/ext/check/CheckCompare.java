/*
 * Runs the configured CheckConditions against each row of the document and joins every failure
 * message into one ECheckFailed.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Проверка полей сравнением
 */
public class CheckCompare extends AbstractCheckProc 
{
	CheckConditions checker = new CheckConditions();

	public CheckCompare() 
	{
		super("Проверка полей");
	}

	public void init(Element xnode)
	{
		super.init(xnode);
		checker.init(xnode);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.proc.check.AbstractCheckProc#checkDoc(com.priretec.courier.doc.DocContent)
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed 
	{
		checker.setDocContent(doc);
		int count = checker.getRowCount();
		int i = 0;
		StringBuffer msg = new StringBuffer();
		// The do-while runs once even when count is 0, so row 0 is still checked.
		do
		{
			checker.setRow(i);
			try
			{
				// The boolean result is discarded; only a thrown ECheckFailed counts as a failure.
				checker.isGood();
			}
			catch (ECheckFailed exc) 
			{
				if (msg.length() > 0) msg.append('\n');
				msg.append(exc.getMessage());
			}
		}
		while (++i < count);
		
		if (msg.length() > 0)
		{
			throw new ECheckFailed(msg.toString());
		}
	}
}
