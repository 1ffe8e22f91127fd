/*
 * Builds the invisible root of a Swing tree from a map that links each user group to its users.
 * The constructor wraps each map entry in a UserGroupTreeNode, in the map's iteration order. The
 * TreeNode methods then answer from that list: the root has no parent, always allows children, is
 * never a leaf and shows as an empty label.
 */
package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * Invisible root node holding one child node per user group.
 */
class RootTreeNode
        implements
        TreeNode {

	/**
	 * Group children in map iteration order, filled only by the constructor, so the child indexes
	 * stay stable after construction.
	 */
	private List<UserGroupTreeNode> groupsRoots = new ArrayList<UserGroupTreeNode>(5);

	/**
	 *
	 * @param groups
	 */
	RootTreeNode(Map<UserGroup,
	        Collection<User>> groups) {
		Iterator<Map.Entry<UserGroup,
		        Collection<User>>> it =
		        groups.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UserGroup,
			        Collection<User>> entry =
			        it.next();
			// Each group's user collection goes to its child node as given; an empty map gives a
			// root with no children.
			UserGroupTreeNode treeNode =
			        new UserGroupTreeNode(entry.getKey(), entry.getValue());
			groupsRoots.add(treeNode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Empty text, so the root node shows no label when it is rendered.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	@Override
	public TreeNode getChildAt(int childIndex) {
		return groupsRoots.get(childIndex);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	@Override
	public int getChildCount() {
		return groupsRoots.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	@Override
	public TreeNode getParent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	@Override
	public int getIndex(TreeNode node) {
		// Gives -1 for a node that is not one of the group children.
		return groupsRoots.indexOf(node);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeNode#children()
	 */
	@Override
	public Enumeration<UserGroupTreeNode> children() {
		return java.util.Collections.enumeration(groupsRoots);
	}
}
