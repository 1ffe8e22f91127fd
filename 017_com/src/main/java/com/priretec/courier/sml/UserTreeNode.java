/*
 * Wraps one User as a leaf of a Swing tree, keeping the parent node it was created under. It
 * reports no children, so every child lookup fails and its enumeration is empty.
 */
package com.priretec.courier.sml;

import com.priretec.courier.doc.User;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Лист дерева: пользователь в узле своей группы.
 */
class UserTreeNode implements TreeNode
{
    private TreeNode        parent;
    private User            user;

    public UserTreeNode( TreeNode p, User _user )
    {
        parent = p;
        user = _user;
    }

    public User getUser()
    {
        return user;
    }

    public String toString()
    {
        // The tree shows this text, so a node built with a null user throws NullPointerException
        // here.
        return user.getName();
    }

    public TreeNode getChildAt(int childIndex)
    {
        // A leaf has no children, so every index, including 0, is out of range.
        throw new ArrayIndexOutOfBoundsException(childIndex);
    }

    public int getChildCount()
    {
        return 0;
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public int getIndex(TreeNode node)
    {
        // -1 means "not a child", which is true for every node passed in.
        return -1;
    }

    public boolean getAllowsChildren()
    {
        return false;
    }

    public boolean isLeaf()
    {
        return true;
    }

    public Enumeration children()
    {
        return Collections.enumeration(Collections.EMPTY_LIST);
    }
}
