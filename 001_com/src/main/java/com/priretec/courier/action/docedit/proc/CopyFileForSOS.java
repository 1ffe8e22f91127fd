/*
 * Runs the inherited file copy only when a script check allows it. init configures the copy and a
 * BshEvaluator from the same XML element, and invoke binds the document, evaluates it, and calls
 * CopyFile.invoke unless the result says to ignore.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Действие для копирования файла документа с возможностью работы сих выражения.
 * 
 *
 */
public class CopyFileForSOS extends CopyFile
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
			// An evaluator setup failure is only logged, so the copy part stays configured.
			Msg.logStackTrace(e);
		}
	}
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
		BshEvaluator.Result evaluate = bshEvaluator.evaluate(); 
		for(Exception ex : evaluate.getErrors())
			Msg.logStackTrace(ex);
		
		if (evaluate.isIgnore()) return;
		
		super.invoke(acc, dc, fieldName);
	}
}
