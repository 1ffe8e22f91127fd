/*
 * A read-only document source that returns the string form of a named attribute of the document
 * owning the content. setValue does nothing, so dictionary values are never written back to
 * attributes.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

public class DocAttributeSource extends AbstractDocSource {
	private String docAttributeName;

	public DocAttributeSource() {
	}

	public String getValue(IEditActionAccess editActionAccess, DocContent docContent) throws Exception {

		assert docAttributeName != null;

		Doc ownedDoc = docContent.getOwnedDoc();
		// If this lookup yields null, the toString call below throws NullPointerException, which
		// propagates to the caller.
		Object docAttribute = ownedDoc.getDocAttribute(docAttributeName);
		return docAttribute.toString();
	}

	public String getDocAttributeName() {
		return docAttributeName;
	}

	public void setDocAttributeName(String name) {
		docAttributeName = name;
	}

	public void setValue(IEditActionAccess editActionAccess, DocContent docContent, String value) {
	}
}
