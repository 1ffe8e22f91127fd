/*
 * Runs the configured script files for each document of a list and removes from the caller's list
 * any document a script rejected or dropped. The whole list is exposed to the scripts as docList,
 * and a cyrcleBreak flag lets a script skip the remaining documents. One ToolsScript instance is
 * shared across the run and cleared only in the finally block.
 */
package com.priretec.courier.ext.process;

import bsh.EvalError;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScriptListProcess extends DocListProcess implements IRuleProcess {
	private static final String VAR_CYRCLE_BREAK = "cyrcleBreak";
	private static final String VAR_DOCLIST = "docList";

	private List<File> files;
	ToolsScript script = new ToolsScript();
	/**
	 * Documents whose scripts returned false in the current run; reset to null after each run.
	 */
	private List<Doc> removeDoc;

	public void init(RouteScript script) throws Exception {
		files = new ArrayList<File>();
		if (script.isFileExists())
			files.add(script.getFile());
	}

	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docs) throws Exception {
		List<Document> documents = makeDocumentList(docs);
		// Automatic clearing is switched off; the executor is cleared explicitly in the finally
		// block instead.
		script.setAutoClear(false);
		if(getRule() != null) {
			script.setRule(getRule());
		}
		try {
			script.getExecutor().set(VAR_DOCLIST, documents);
			script.getExecutor().set(VAR_CYRCLE_BREAK, Boolean.FALSE);
			return super.execute(pi, docs);
		} catch (EvalError ex) {
			throw script.fail(ex);
		} finally {
			// Runs even when a script fails, so the passed list is edited in place in either case.
			removeStopDocuments(docs, documents);
			removeDoc = null;
			script.clear();
		}
	}

	public boolean execute(Doc doc) throws Exception {
		// Once a script sets cyrcleBreak, the remaining documents are kept without running any
		// script.
		if (isCycleBreak())
			return true;

		Document document = makeDocument(doc);
		boolean result = execute(document);
		if (!result) {
			if (removeDoc == null)
				removeDoc = new ArrayList<Doc>();
			removeDoc.add(doc);
			return result;
		}
		return result;
	}

	private List<Document> makeDocumentList(List<Doc> docs) {
		List<Document> documents = new ArrayList<Document>(docs.size());
		for(Doc doc : docs) {
			Document document = makeDocument(doc);
			documents.add(document);
		}
		return documents;
	}

	protected Document makeDocument(Doc doc) {
		return script.getFactory().makeDocument(doc);
	}
	
	public boolean execute(Document document) throws Exception {
		Iterator<File> itFile = files.iterator();
		while (itFile.hasNext()) {
			File file = itFile.next();
			script.setScriptFile(file);
			Object value = script.getValue();
			boolean scriptResult;
			// A null value counts as success, and the first false stops the remaining files for
			// this document.
			if (value != null)
				scriptResult = script.getResult(value);
			else
				scriptResult = true;
			if (!scriptResult)
				return false;
		}
		return true;
	}

	private boolean isCycleBreak() throws Exception {
		// Without a script helper, every document is treated as past the break.
		if (script == null)
			return true;
		Object iterationBreak = script.getExecutor().get(VAR_CYRCLE_BREAK);
		return script.getResult(iterationBreak);
	}

	// drops documents rejected by a script or removed from the script's document list
	private void removeStopDocuments(List<Doc> docs, List<Document> documents) {
		for (Iterator<Doc> it = docs.iterator(); it.hasNext();) {
			Doc doc = it.next();
			if(isRemoved(doc) || isRemoved(doc, documents))
				it.remove();
		}
	}

	private boolean isRemoved(Doc doc) {
		if(removeDoc != null) {
			for(Doc test : removeDoc) {
				if(test.equals(doc))
					return true;
			}
		}
		return false;
	}

	private boolean isRemoved(Doc doc, List<Document> documents) {
		for(Document test: documents) {
			// A document is kept only if some docList entry carries its id; if a script removes
			// the entry with id 2, the Doc with DBID 2 is dropped.
			if(test.getId() == doc.getDBID())
				return false;
		}
		return true;
	}
}
