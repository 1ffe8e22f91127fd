/*
 * Holds the task tree, whose root is either an empty placeholder or a RootTaskTreeNode built from
 * a task list; setData swaps the root, which reloads the whole tree. addTaskResult adds a result
 * file to each matching top-level task node.
 */
package ru.priretec.backup.view.tree;

import com.priretec.ui.EmptyTreeNode;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * Модель дерева архивных заданий.
 * Хранит данные в форме дерева с корневым элементом RootTaskTreeNode.
 * Позволяет добавлять в дерево результаты выполнения заданий.
 */
public class TaskTreeModel extends DefaultTreeModel {

    public TaskTreeModel() {
        super(new EmptyTreeNode(), false);
    }

    public TaskTreeModel(List taskList) {
        super(new RootTaskTreeNode(taskList), false);
    }

    public void setData(List taskList) {
        setRoot(new RootTaskTreeNode(taskList));
    }

    /**
     * Tries a task node, then an archive node; any other node type ends in ClassCastException.
     */
    public Object getUserObject(Object node) {
        try {
            return ((TaskTreeNode)node).getUserObject();
        }
        catch (ClassCastException e) {
            return ((ArchiveTreeNode)node).getUserObject();
        }
    }

    public void addTaskResult(Class taskClass, File file) {
        // Requires a RootTaskTreeNode root, so a model built with the no-argument constructor must
        // be given data first.
        Enumeration enumeration = ((RootTaskTreeNode)getRoot()).children();
        while (enumeration.hasMoreElements()) {
            TaskTreeNode child = (TaskTreeNode)enumeration.nextElement();
            // Matches when the user object's direct superclass is exactly taskClass: an object of
            // class B extends A matches A, not B.
            if (child.getUserObject().getClass().getSuperclass() == taskClass) {
                child.add(file);
                nodeStructureChanged(child);
            }
        }
    }

}
