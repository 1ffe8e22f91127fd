/*
 * Declares what an action working on one document can ask: that document, its content, and whether
 * the content is actual.
 */
package com.priretec.courier.action.docaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.action.IActionAccess;

public interface IDocActionAccess extends IActionAccess {
	public Doc getCurrentDoc();

	public boolean isContentActual();

	public DocContent getDocContent();

}
