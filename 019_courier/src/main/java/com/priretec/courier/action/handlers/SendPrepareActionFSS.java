/*
 * Send-preparation handler that treats every document as a main document.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;

public class SendPrepareActionFSS extends SendPrepareActionBase {
	
	public boolean isMainDoc(Doc doc) {
		return true;
	}
	
}
