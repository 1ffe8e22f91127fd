/*
 * Date-row tree node; the renderer gives it a calendar icon.
 */
package com.priretec.courier.process.treeUtils;

public class CalendarTreeNode extends RootTreeNode {
	public CalendarTreeNode(Object userObject) {
		super(userObject);
	}
}
