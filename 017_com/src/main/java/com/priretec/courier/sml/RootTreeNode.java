/*
 * Acts as the hidden top of a Swing tree, turning a map from user groups to lists into one
 * UserGroupTreeNode child per entry, all built once in the constructor. Child order follows the
 * map's entry iteration order, and the children never change afterwards.
 */
package com.priretec.courier.sml;

import com.priretec.courier.doc.UserGroup;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Невидимый корень дерева: по узлу на каждую группу пользователей.
 */
class RootTreeNode implements TreeNode
{
    private Vector          groups = new Vector();

    public RootTreeNode( Map _groups )
    {
        for ( Iterator iter = _groups.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys must be UserGroup and values List, or the casts throw ClassCastException; this
            // root is passed in as each child's parent.
            groups.add( new UserGroupTreeNode( this, (UserGroup) entry.getKey(), (List) entry.getValue() ));
        }
    }

    public String toString()
    {
        // Empty text, so nothing shows if a tree renders the root.
        return "";
    }

    public TreeNode getChildAt(int childIndex)
    {
        return (TreeNode) groups.elementAt(childIndex);
    }

    public int getChildCount()
    {
        return groups.size();
    }

    public TreeNode getParent()
    {
        // Null marks this node as the root of the tree.
        return null;
    }

    public int getIndex(TreeNode node)
    {
        // Lookup uses equals; a node not among the groups gives -1.
        return groups.indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public Enumeration children()
    {
        return groups.elements();
    }
}
