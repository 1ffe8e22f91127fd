/*
 * Base node for the info tree that adds valid and not-info flags, starting as valid with info
 * present. The renderer reads both flags to colour rows.
 */
package com.priretec.courier.process.treeUtils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class RootTreeNode extends DefaultMutableTreeNode {
	private boolean isValid = true;
	private boolean isNotInfo = false;
	
	public RootTreeNode(Object userObject) {
		super(userObject);
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	public boolean isValid() {
		return isValid;
	}

	public boolean isNotInfo() {
		return isNotInfo;
	}

	public void setNotInfo(boolean isNotInfo) {
		this.isNotInfo = isNotInfo;
	}

	// При выходе за границы возвращается null вместо исключения
	public TreeNode getChildAt(int childIndex) {
		TreeNode tn = null;
		
		try {
			tn = super.getChildAt(childIndex);
		} catch(ArrayIndexOutOfBoundsException e) {
		}
		
		return tn;
	}

	/**
	 * Removing an out-of-range index does nothing, because getChildAt returns null instead of
	 * throwing.
	 */
	public void remove(int childIndex) {
		if (getChildAt(childIndex) != null)
		    super.remove(childIndex);
	}
}
