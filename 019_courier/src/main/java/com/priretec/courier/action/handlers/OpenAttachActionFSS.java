/*
 * Open-attachment handler that allows viewing every attachment except those whose type system name
 * is "FSSПакет документов".
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocAttach;

public class OpenAttachActionFSS extends OpenAttachActionBase {

	public boolean isViewAttach(DocAttach docAttach) {
		return !docAttach.getAttachType().getSystemName().equals("FSSПакет документов");
	}

}
