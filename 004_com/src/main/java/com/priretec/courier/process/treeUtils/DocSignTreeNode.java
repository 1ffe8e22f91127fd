/*
 * Signature row carrying its SignKeyInfo and two separate results, signature validity and
 * certificate validity. Both start true, and the renderer uses them to choose colour and error
 * icon.
 */
package com.priretec.courier.process.treeUtils;

import com.priretec.courier.process.SignKeyInfo;

public class DocSignTreeNode extends RootTreeNode {
	private SignKeyInfo signKeyInfo;
	
	/**
	 * Kept apart from the inherited isValid, which reflects both checks together.
	 */
	private boolean signValid = true;
	private boolean certValid = true;
	
	public DocSignTreeNode(Object userObject) {
		super(userObject);
	}

	public void setSignKeyInfo(SignKeyInfo signKeyInfo) {
		this.signKeyInfo = signKeyInfo;
	}
	
	public SignKeyInfo getSignKeyInfo() {
		return signKeyInfo;
	}
	
	public void setSignValid(boolean signValid) {
		this.signValid = signValid;
	}
	
	public void setCertValid(boolean certValid) {
		this.certValid = certValid;
	}
	
	public boolean isSignValid() {
		return signValid;
	}
	
	public boolean isCertValid() {
		return certValid;
	}
}
