/*
 * Attachment row node holding its AttachData; the renderer shows it with a clip icon.
 */
package com.priretec.courier.process.treeUtils;

import com.priretec.courier.doc.attach.AttachData;

public class DocAttachTreeNode extends RootTreeNode {
	private AttachData attachData;
	
	public DocAttachTreeNode(Object userObject) {
		super(userObject);
	}
	
	public void setAttachData(AttachData dataFile) {
		this.attachData = dataFile;
	}
	
	public AttachData getAttachData() {
		return attachData;
	}
	
	/**
	 * Always returns true, ignoring any setValid(false) inherited from RootTreeNode.
	 */
	public boolean isValid() {
		return true;
	}
}
