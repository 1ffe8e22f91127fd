/*
 * Placeholder signature row shown when a signature is missing; it counts as a signature row.
 */
package com.priretec.courier.process.treeUtils;

public class EmptyDocSignTreeNode extends DocSignTreeNode {
	public EmptyDocSignTreeNode() {
		super("Подпись: ОТСУТСТВУЕТ");
	}
	
	public EmptyDocSignTreeNode(Object userObject) {
		super(userObject);
	}
}
