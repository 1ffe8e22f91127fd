/*
 * Status row holding the document's state and its reason text, both set after construction; the
 * renderer gives it a tick icon.
 */
package com.priretec.courier.process.treeUtils;

import com.priretec.courier.doc.DocState;

public class DocStateTreeNode extends RootTreeNode {
	private DocState docState;
	private String stateReason;
	
	public DocStateTreeNode(Object userObject) {
		super(userObject);
	}
	
	public void setState(DocState docState) {
		this.docState = docState;
	}

	public DocState getDocState() {
		return docState;
	}
	
	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}
	
	public String getStateReason() {
		return stateReason;
	}
}
