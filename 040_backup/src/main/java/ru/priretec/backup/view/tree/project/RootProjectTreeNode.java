/*
 * Acts as the hidden root, with one ProjectTreeNode per project in the inherited roots list, in
 * list order. getProjects unwraps them into a fresh list, so editing that list leaves the tree
 * unchanged.
 */
package ru.priretec.backup.view.tree.project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.backup.view.tree.RootTaskTreeNode;

/**
 * Узел хранящий список программных комплексов
 */

class RootProjectTreeNode extends RootTaskTreeNode {

    public RootProjectTreeNode(List projectList) {
        Iterator it = projectList.iterator();
        while (it.hasNext()) {
            roots.add(new ProjectTreeNode(this, it.next()));
        }
    }

    /**
     * Wraps the project the same way as the constructor and appends it after the existing ones.
     */
    public void add(Object _project) {
        roots.add(new ProjectTreeNode(this, _project));
    }

    public List getProjects() {
        List list = new ArrayList();
        Iterator it = roots.iterator();
        while (it.hasNext()) {
            list.add(((ProjectTreeNode)it.next()).getUserObject());
        }
        return list;
    }

}
