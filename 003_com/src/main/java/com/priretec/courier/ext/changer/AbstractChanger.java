/*
 * Base for changers: execute(Doc) passes the document's content on to execute(DocContent), which
 * does nothing here. Subclasses override the content overload and supply init themselves.
 */
package com.priretec.courier.ext.changer;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

public abstract class AbstractChanger implements Changer {

	public AbstractChanger() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.changer.Changer#execute(com.priretec.courier.doc.Doc)
	 */
	public void execute(Doc doc) throws Exception {
		execute(doc.getContent());
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.changer.Changer#execute(com.priretec.courier.doc.DocContent)
	 */
	public void execute(DocContent doc) throws Exception {
		//nop
	}

}
