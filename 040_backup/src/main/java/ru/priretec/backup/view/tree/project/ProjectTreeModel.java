/*
 * Holds the project tree: the root wraps a list of projects, each project node holds its tasks,
 * and tasks are leaves. The add and remove methods edit a node and then fire nodeStructureChanged
 * on it so the view reloads its children. getTaskList turns a selected node into the tasks it
 * stands for.
 */
package ru.priretec.backup.view.tree.project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import ru.priretec.backup.Project;
import ru.priretec.backup.task.ITask;
import ru.priretec.backup.view.tree.TaskTreeModel;

/**
 * Модель дерева прграммных комплексов
 */

public class ProjectTreeModel extends TaskTreeModel {

    public ProjectTreeModel() {}

    /**
     * The implicit super() first sets an empty placeholder root, which setData then replaces.
     */
    public ProjectTreeModel(List projectList) {
        setData(projectList);
    }

    public void setData(List projectList) {
        setRoot(new RootProjectTreeNode(projectList));
    }

    public List getTaskList(TreeNode node) {
        List list = null;
        // A task leaf yields a new one-element list; any non-leaf must be a ProjectTreeNode.
        if (node.isLeaf()) {
            list = new ArrayList();
            list.add(((TaskTreeNode)node).getUserObject());
        }
        else {
            list = ((ProjectTreeNode)node).getTaskList();
        }
        return list;
    }

    public List getProjectList() {
        return ((RootProjectTreeNode)getRoot()).getProjects();
    }

    public void addProject(Project newProject) {
        ((RootProjectTreeNode)getRoot()).add(newProject);
        nodeStructureChanged((TreeNode)getRoot());
    }

    public void addTask(TreeNode node, ITask newTask) {
        ((ProjectTreeNode)node).add(newTask);
        nodeStructureChanged(node);
    }

    public void removeTask(TreeNode node, ITask task) {
        ((ProjectTreeNode)node).remove(task);
        nodeStructureChanged(node);
    }

    /**
     * Checks project nodes first, then task nodes; any other node type ends in ClassCastException.
     */
    public Object getUserObject(Object node) {
        try {
            return ((ProjectTreeNode)node).getUserObject();
        }
        catch (ClassCastException e) {
            return ((TaskTreeNode)node).getUserObject();
        }
    }

}
