/*
 * Writes each document through an XML-configured dictionary Writer, set up from the route script
 * file or, without one, from the rule's node for that document. Multi-line mode is switched on
 * before every write, and the document is not saved here.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.dictionary.Writer;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Element;

public class WriteRelDict extends DocProcess implements IRuleProcess {
	private Writer writer;
	/**
	 * Set only when init built the writer from a script file.
	 */
	private boolean initialised = false;

	public void init(RouteScript script) throws Exception {
		if (script.isFileExists()) {
			Element xRule = DOMTools.createDocument(false, script.getFile()).getDocumentElement();
			writer = new Writer();
			writer.init(xRule);
			initialised = true;
		}
	}

	public boolean execute(Doc doc) throws Exception {
		if (!initialised) {
			// This fallback init never sets initialised, so the writer is rebuilt from the rule
			// node for each document.
			init(doc);
		}
		if (writer != null) {
			writer.getContent().setDoc(doc);
			writer.setMultiLines(true);
			writer.write();
		}
		return true;
	}

	private void init(Doc doc) throws Exception {
		Element xRule = new RuleXML().getRuleNode(getRule(), doc);
		writer = new Writer();
		writer.init(xRule);
	}
}
