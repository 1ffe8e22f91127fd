/*
 * Tree node for one user group whose children are UserTreeNode wrappers, one per user, made once
 * in the constructor in list order.
 */
package com.priretec.courier.sml;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

class UserGroupTreeNode implements TreeNode
{
    private TreeNode        parent;
    private UserGroup       userGroup;
    private Vector          users = new Vector();

    /**
     * Each list element must be a User or the cast throws; later changes to the list are not seen,
     * because children are built into users here.
     */
    public UserGroupTreeNode( TreeNode p, UserGroup group, List _users )
    {
        parent = p;
        userGroup = group;

        for ( Iterator iter = _users.iterator(); iter.hasNext(); )
            users.add( new UserTreeNode( this, (User) iter.next() ));
    }
    
    
    public UserGroup getUserGroup()
    {
        return userGroup;
    }

    public String toString()
    {
        return userGroup.getName();
    }

    public TreeNode getChildAt(int childIndex)
    {
        return (TreeNode) users.elementAt(childIndex);
    }

    public int getChildCount()
    {
        return users.size();
    }

    public TreeNode getParent()
    {
        return parent;
    }

    /**
     * Returns -1 when node is not one of this group's children.
     */
    public int getIndex(TreeNode node)
    {
        return users.indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    /**
     * Always false, so a group shows as a branch even when it has no users.
     */
    public boolean isLeaf()
    {
        return false;
    }

    public Enumeration children()
    {
        return users.elements();
    }
}
