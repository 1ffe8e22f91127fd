/*
 * Tree node holding a Project whose children mirror the project's task list. The constructor
 * builds one TaskTreeNode per task already in the project, and add and remove change the project
 * first and the child nodes after it.
 */
package ru.priretec.backup.view.tree.project;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import ru.priretec.backup.Project;
import ru.priretec.backup.task.ITask;

/**
 * Проект с узлами его заданий.
 */
public class ProjectTreeNode extends DefaultMutableTreeNode {

    public ProjectTreeNode(MutableTreeNode parent, Object project) {
        super(project, true);
        setParent(parent);
        Iterator it = getTaskList().iterator();
        while (it.hasNext()) {
            // The child is made with no parent; DefaultMutableTreeNode.add then sets this node as
            // its parent.
            add(new TaskTreeNode(null, it.next()));
        }
    }

    public List getTaskList() {
        return ((Project) getUserObject()).getTaskList();
    }

    public void add(ITask task) {
        ((Project) getUserObject()).addTask(task);
        add(new TaskTreeNode(null, task));
    }

    public void remove(ITask task) {
        ((Project) getUserObject()).removeTask(task);
        Enumeration en = children();
        while (en.hasMoreElements()) {
            TaskTreeNode node = (TaskTreeNode) en.nextElement();
            // Matched by identity. Only the first matching node is removed, and the return stops
            // the enumeration right after the children change.
            if (node.getUserObject() == task) {
                remove(node);
                return;
            }
        }
    }

    public boolean isLeaf() {
        return false;
    }
}
