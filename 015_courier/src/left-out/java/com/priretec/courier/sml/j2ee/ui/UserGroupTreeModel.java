package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;

import java.util.Collection;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model for the users by user group.
 * 
 */
class UserGroupTreeModel extends DefaultTreeModel
{
	private static final long serialVersionUID = 7561226284182513028L;

	/**
	 * Constructor.
	 * 
	 * @param data the users and user groups
	 */
	UserGroupTreeModel(
		Map<UserGroup, Collection<User>> data)
	{
		// false makes the model ask isLeaf() rather than getAllowsChildren() whether a node is a
		// leaf.
		super(
			new RootTreeNode(data), false);
	}
	
	/**
	 * Sets the data.
	 * 
	 * @param data the users and user groups
	 */
	public void setData(
		Map<UserGroup, Collection<User>> data)
	{
		// Builds a whole new node tree from the map instead of updating the old nodes.
		setRoot(
			new RootTreeNode(data));
	}
}
