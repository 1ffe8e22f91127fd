package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree node for a user group.
 * <p>
 * Keeps a list of child user nodes.
 * 
 */
class UserGroupTreeNode implements TreeNode
{
	/**
	 * Node's parent.
	 */
	private TreeNode parent;
	
	/**
	 * User group data.
	 */
	private UserGroup userGroup;
	
	/**
	 * List of child nodes.
	 */
	private List<UserTreeNode> users = new ArrayList<UserTreeNode>(5);

	/**
	 * Constructor.
	 * 
	 * @param userGroup user group data
	 * @param users users in this user group
	 */
	public UserGroupTreeNode(
		UserGroup userGroup,
		Collection<User> users)
	{
		this.userGroup = userGroup;
		// users must not be null; its iteration order fixes the child order and indices.
		for (Iterator<User> iter=users.iterator();
			iter.hasNext(); )
		{
			this.users.add(
				new UserTreeNode(this, iter.next()));
		}
	}

	/**
	 * Gets the user group in the node.
	 * 
	 * @return the user group in the node
	 */
	public UserGroup getUserGroup()
	{
		return userGroup;
	}
	
	/**
	 * Gets the node's display value.
	 * 
	 * @return the node's display value
	 */
	public String toString()
	{
		// The tree shows this text as the group's label.
		return userGroup.getName();
	}
	
	/**
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public TreeNode getChildAt(
		int childIndex)
	{
		// Throws IndexOutOfBoundsException unless childIndex is from 0 to getChildCount() - 1.
		return users.get(childIndex);
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount()
	{
		return users.size();
	}

	/**
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public TreeNode getParent()
	{
		return parent;
	}

	/**
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(
		TreeNode node)
	{
		// Returns -1 when the node is not one of this group's user nodes.
		return users.indexOf(node);
	}

	/**
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren()
	{
		return true;
	}

	/**
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf()
	{
		// Always false, so a group with no users still shows as an expandable node.
		return false;
	}

	/**
	 * @see javax.swing.tree.TreeNode#children()
	 */
	public Enumeration<UserTreeNode> children()
	{
		return Collections.enumeration(users);
	}
}
