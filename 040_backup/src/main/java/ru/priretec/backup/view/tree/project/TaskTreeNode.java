/*
 * Leaf node holding one task as its user object; setParent only links upward and does not add the
 * node to the parent's children.
 */
package ru.priretec.backup.view.tree.project;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Задание АС
 */
public class TaskTreeNode extends DefaultMutableTreeNode {

    public TaskTreeNode(MutableTreeNode parent, Object task) {
        super(task, false);
        setParent(parent);
    }

    public boolean isLeaf() {
        return true;
    }

}
