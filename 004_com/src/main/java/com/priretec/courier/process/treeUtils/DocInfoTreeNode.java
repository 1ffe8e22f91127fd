/*
 * Header node for one document; the renderer draws it in bold.
 */
package com.priretec.courier.process.treeUtils;

public class DocInfoTreeNode extends RootTreeNode {
	public DocInfoTreeNode(Object userObject) {
		super(userObject);
	}
}
