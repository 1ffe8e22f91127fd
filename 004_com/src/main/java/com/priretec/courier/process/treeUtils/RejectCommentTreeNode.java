/*
 * Plain tree node with the shared validity flags and no state of its own.
 */
package com.priretec.courier.process.treeUtils;

public class RejectCommentTreeNode extends RootTreeNode {
	public RejectCommentTreeNode(Object userObject) {
		super(userObject);
	}
}
