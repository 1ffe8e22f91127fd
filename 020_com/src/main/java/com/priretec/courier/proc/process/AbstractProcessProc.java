/*
 * Runs a processing step over the documents whose type is listed in the processor's XML
 * configuration. Each "doctype" element in that configuration names a type to accept. init must
 * run before isApplicable or processDocList, because it creates the type list. processDocList
 * keeps the matching documents and calls processDoc on each one while advancing the progress
 * indicator. A document whose processing throws gets a DocProcessResult holding the exception and
 * is removed from both the filtered list and the caller's list.
 */
package com.priretec.courier.proc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.plugin.AbstractPluginProc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractProcessProc extends AbstractPluginProc implements IProcessProc {

	/**
	 * Stays null until init runs, so isApplicable throws NullPointerException if it is called
	 * first.
	 */
	private List docTypeList;

	protected AbstractProcessProc(String name) {
		super(name);
	}

	/**
	 * Проверяет применимость обработчика к указанному типу документа. */
	public boolean isApplicable(DocType dt) {
		return docTypeList.contains(dt);
	}

	public void init(Element xnode) {
		super.init(xnode);
		// A new list is built on each call, so calling init again replaces the accepted types
		// instead of adding to them.
		docTypeList = new ArrayList();

		NodeList xlist = xnode.getElementsByTagName("doctype");
		for (int i = 0, n = xlist.getLength(); i < n; i++) {
			String dt = XMLTools.getNodeText((Element)xlist.item(i));
			try {
				docTypeList.add(DocType.getType(dt));
			} catch (EUnknownDocType e) {
				// неизвестные типы документов пропускаются
			}
		}
	}

	public void processDocList(List docList, List results, IProgressIndicator ic) throws Exception {
		List applicableDocList = getApplicableDocList(docList);
		processApplicableDocList(applicableDocList, docList, results, ic);
	}

	protected void processApplicableDocList(List applicableDocList, List originalDocList, List results, IProgressIndicator ic) {
		// With no applicable documents the progress indicator is left untouched.
		if (applicableDocList.size() > 0) {
			ic.setSize(applicableDocList.size());
			ic.setProcessedInfo(new StringBuffer("Выполнение: ").append(getDesc()).toString());
			int i = 0;
			for (Iterator it = applicableDocList.iterator(); it.hasNext();) {
				Doc doc = (Doc)it.next();
				try {
					processDoc(doc);
				} catch (Exception ex) {
					results.add(new DocProcessResult(doc, ex));
					// Removing through the iterator avoids a ConcurrentModificationException, and
					// removing from originalDocList means the caller's list no longer holds the
					// failed document.
					it.remove();
					originalDocList.remove(doc);
				}
				i++;
				ic.setProgress(i);
			}
		}
	}

	/**
	 * Keeps the input order and leaves docList unchanged.
	 */
	protected List getApplicableDocList(List docList) {
		List applicableDocList = new ArrayList();
		for (Iterator it = docList.iterator(); it.hasNext();) {
			Doc doc = (Doc)it.next();
			if (isApplicable(doc.getType())) {
				applicableDocList.add(doc);
			}
		}
		return applicableDocList;
	}

}
