/*
 * Parentless root for a Swing tree of tasks. The list constructor wraps each task in a
 * TaskTreeNode pointing back here, and the tree-node queries and mutators read or change the
 * single roots list.
 */
package ru.priretec.backup.view.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Корневой узел дерева заданий: хранит по узлу на каждое задание списка.
 */
public class RootTaskTreeNode implements MutableTreeNode {

    /**
     * Holds the child nodes in display order; the indexes taken by getChildAt, insert and remove
     * are positions in this list.
     */
    protected List roots = new ArrayList();

    protected RootTaskTreeNode() {
    }

    public RootTaskTreeNode(List taskList) {
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            roots.add(new TaskTreeNode(this, it.next()));
        }
    }

    public TreeNode getChildAt(int childIndex) {
        return (TreeNode) roots.get(childIndex);
    }

    public int getChildCount() {
        return roots.size();
    }

    /**
     * Always null, which makes this node the top of the tree.
     */
    public TreeNode getParent() {
        return null;
    }

    public int getIndex(TreeNode node) {
        // Returns -1 for a node that is not a child, as List.indexOf does.
        return roots.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return false;
    }

    public Enumeration children() {
        return Collections.enumeration(roots);
    }

    public void insert(MutableTreeNode child, int index) {
        roots.add(index, child);
        child.setParent(this);
    }

    public void remove(int index) {
        roots.remove(index);
    }

    public void remove(MutableTreeNode node) {
        roots.remove(node);
    }

    /**
     * The root keeps no user object and no parent, so this call and the two below do nothing.
     */
    public void setUserObject(Object object) {
    }

    public void removeFromParent() {
    }

    public void setParent(MutableTreeNode newParent) {
    }
}
