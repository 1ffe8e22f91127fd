/*
 * Delete handler that treats every document as a main document.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;

public class DeleteActionFSS extends DeleteActionBase {

	@Override
	public boolean isMainDoc(Doc doc) {
		return true;
	}
	
}
