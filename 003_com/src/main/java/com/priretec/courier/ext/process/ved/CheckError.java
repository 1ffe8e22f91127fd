/*
 * Runs a CheckCompare checker over a document's content as a route process. init configures the
 * checker from the script's XML root when the file exists. execute calls checkDoc and returns true
 * whenever it completes, so a failed check can only show up as an exception.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.check.CheckCompare;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Document;

/**
 * Класс регистрации отказов.
 */
public class CheckError extends DocProcess implements IRuleProcess{
	CheckCompare		checker = new CheckCompare();

	public CheckError(){}

	@Override
	public void init(RouteScript script) throws Exception {
		if(script.isFileExists()){
			Document xDoc = DOMTools.createDocument(false, script.getFile());
			checker.init(xDoc.getDocumentElement());
		}
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		checker.checkDoc(doc.getContent());
        return true;
	}
	
}
