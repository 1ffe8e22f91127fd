/*
 * A Swing tree node wrapping either a CheckGroup or a Check. For a group it recursively builds a
 * child node for each nested check and group, mirroring the group's structure. Its label and
 * enabled flag are read from, and written to, the wrapped object.
 */
package com.priretec.courier.proc.check;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class CheckGroupNode extends DefaultMutableTreeNode {
	public CheckGroupNode(TreeNode _parent, Object obj) {
		super(obj);
		if (obj instanceof CheckGroup) {
			Iterator iter = ((CheckGroup)obj).getChilds();
			while (iter.hasNext()) {
				add(new CheckGroupNode(null, iter.next()));
			}
		}
	}

	public String toString() {
		Object userObj = getUserObject();
		if (userObj instanceof CheckGroup) {
			return ((CheckGroup)userObj).getDesc();
		} else {
			// Any user object that is not a CheckGroup is cast to Check.
			return ((Check)userObj).getDesc();
		}
	}


	public boolean isEnabled() {
		Object userObj = getUserObject();
		if (userObj instanceof CheckGroup) {
			return ((CheckGroup)userObj).isEnabled();
		} else {
			return ((Check)userObj).isEnabled();
		}
	}

	/**
	 * obj must be a Boolean. For a group, CheckGroup.setEnabled also pushes the value to its
	 * direct Check children.
	 */
	public void setEnabled(Object obj) {
		Object userObj = getUserObject();
		if (userObj instanceof CheckGroup) {
			((CheckGroup)userObj).setEnabled(((Boolean)obj).booleanValue());
		} else {
			((Check)userObj).setEnabled(((Boolean)obj).booleanValue());
		}
	}
}
