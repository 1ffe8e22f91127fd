/*
 * Tree node holding a task, which must be an AbstractFileTask or the cast fails. It gets one child
 * per plain file in the task's destination directory, added through add(File).
 */
package ru.priretec.backup.view.tree;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import ru.priretec.backup.task.AbstractFileTask;

/**
 * Задание восстановления с сохранёнными копиями данных (файлами его каталога архивов).
 */
public class TaskTreeNode extends DefaultMutableTreeNode {

    public TaskTreeNode(MutableTreeNode parent, Object task) {
        super(task, true);
        setParent(parent);
        File[] files = new File(((AbstractFileTask) task).getDestinationDir()).listFiles();
        // listFiles gives null when the directory is missing or unreadable; the node then has no
        // children.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    add(files[i]);
                }
            }
        }
    }

    /** Добавляет сохранённую копию данных. */
    public void add(File file) {
        add(new ArchiveTreeNode(null, file));
    }

    /**
     * Always false, so a task without saved files still shows as a folder.
     */
    public boolean isLeaf() {
        return false;
    }
}
