/*
 * Applies the inherited transport property setting only after a BshEvaluator check lets it
 * through. The evaluator is read from the same XML element in init and given the document at the
 * start of each invoke.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Действие SetTransportProperty с возможностью обработки процедур через сих.
 * 
 *
 */
public class SetTransportPropertyForSOS extends SetTransportProperty
{
	private BshEvaluator  bshEvaluator = new BshEvaluator();
	//**********************************************************************************************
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
	public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
	{
		try
		{
			// If the document cannot be bound to the evaluator, the user sees an error dialog, the
			// failure is logged and the property is not set.
			bshEvaluator.setDocContent(dc);
		}
		catch (BshEvaluator.InitException e)
		{
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.",e);
			Msg.logStackTrace(e);
			return;
		}	
		BshEvaluator.Result evaluate = bshEvaluator.evaluate(); 
		for(Exception ex : evaluate.getErrors())
			Msg.logStackTrace(ex);
		
		if (evaluate.isIgnore()) return;
		
		super.invoke(acc, dc, fieldName);
	}
}
