/*
 * Row for an absent document; the renderer gives it a tick icon.
 */
package com.priretec.courier.process.treeUtils;

public class DocNoTreeNode extends RootTreeNode {
	public DocNoTreeNode(Object userObject) {
		super(userObject);
	}
}
