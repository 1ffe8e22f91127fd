/*
 * Lets a given document be used through IDocActionAccess. The document and its content come from
 * the stored Doc and are always reported as current, while the parent component and state holder
 * are delegated to the wrapped access object.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

import java.awt.Component;
import java.util.Properties;

public class ProcessDocInfoActionAccess implements IDocActionAccess {

	private IDocActionAccess iDocActionAccess;
	private Doc doc;
	
	public ProcessDocInfoActionAccess(IDocActionAccess iDocActionAccess, Doc doc) {
		this.iDocActionAccess = iDocActionAccess;
		this.doc = doc;
	}

	public Doc getCurrentDoc() {
		return doc;
	}
	
	public boolean isContentActual() {
		return true;
	}

	public DocContent getDocContent() {
		return doc.getContent();
	}

	public Component getParentComponent() {
		return iDocActionAccess.getParentComponent();
	}

	public Properties getStateHolder() {
		return iDocActionAccess.getStateHolder();
	}

}
