/*
 * Runs an XML-configured dictionary Reader over each document and saves the document when the
 * reader reports that it changed the content. The configuration comes from the route script file
 * when one exists, otherwise from the rule's node chosen for the current document.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.dictionary.Reader;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Element;

public class ReadRelDict extends DocProcess implements IRuleProcess {
	private Reader reader;
	/**
	 * Set only when init built the reader from a script file.
	 */
	private boolean initialised = false;

	public void init(RouteScript script) throws Exception {
		if(script.isFileExists()) {
			Element xRule = DOMTools.createDocument(false, script.getFile()).getDocumentElement();
			reader = new Reader();
			reader.init(xRule);
			initialised = true;
		}
	}

	public boolean execute(Doc doc) throws Exception {
		if (!initialised) {
			// This fallback init never sets initialised, so the reader is rebuilt from the rule
			// node on every call, once for each document.
			init(doc);
		}
		if(reader != null){
			// The reader must be bound to the current document before read.
			reader.getContent().setDoc(doc);
			reader.read();
			if(reader.isChangeDocContent()) {
				DocumentFactory.getInstance().saveDocument(doc, false);
			}
		}
		return true;
	}

	private void init(Doc doc) throws Exception {
		Element xRule = new RuleXML().getRuleNode(getRule(), doc);
		reader = new Reader();
		reader.init(xRule);
	}
}
