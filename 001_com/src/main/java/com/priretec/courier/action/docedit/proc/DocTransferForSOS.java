/*
 * Guards the inherited document transfer with a BshEvaluator check. The evaluator is set up from
 * the action's XML element alongside the transfer and bound to the document on each invoke, and
 * DocTransfer.invoke runs only when evaluation does not report ignore.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Действие DocTransfer с возможностью обработки процедур через сих.
 * 
 *
 */
public class DocTransferForSOS extends DocTransfer
{
	private BshEvaluator bshEvaluator = new BshEvaluator();
	//-------------------------------------------------------------------------------------------
	public void init(Element xnode)
	{
		super.init(xnode);
		
		try
		{
			bshEvaluator.init(xnode);
		}
		catch (BshEvaluator.InitException e)
		{
			Msg.logStackTrace(e);
		}
	}
	//-------------------------------------------------------------------------------------------
	public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
	{
		try
		{
			bshEvaluator.setDocContent(dc);
		}
		catch (BshEvaluator.InitException e)
		{
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.",e);
			Msg.logStackTrace(e);
			return;
		}	
		// Evaluation errors are logged but do not stop the transfer by themselves; only isIgnore
		// decides.
		BshEvaluator.Result evaluate = bshEvaluator.evaluate(); 
		for(Exception ex : evaluate.getErrors())
			Msg.logStackTrace(ex);
		
		if (evaluate.isIgnore()) return;
		
		super.invoke(acc, dc, fieldName);
	}
}
