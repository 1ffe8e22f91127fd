/*
 * Print handler variant whose init builds a PrintDoc in multi-printer mode, using the form variant
 * inherited from PrintHandler.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.process.PrintDoc;
import com.priretec.ui.action.IActionAccess;

public class ToolBarPrintHandler extends PrintHandler
{
	public ToolBarPrintHandler(IActionAccess _acc)
	{
		super(_acc);
	}


	public ToolBarPrintHandler(IActionAccess _acc, Object _obj)
	{
		super(_acc, _obj);
	}

	protected void init()
	{
		print = new PrintDoc(PrintDoc.MULTI_PRINTER, formVariant);
	}
}
