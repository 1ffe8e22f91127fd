/*
 * Commands a backup view offers its actions: creating, copying, renaming, saving and removing
 * items, and supplying tasks to run.
 */
package ru.priretec.backup.view;

import java.awt.Component;
import java.util.List;

public interface ITaskHolder {
    List getTaskList() throws Exception;

    void addSystemTask();

    void addUserTask();

    void addProject();

    void save() throws Exception;

    void remove();

    void copy() throws Exception;

    void rename() throws Exception;

    Component getParentComponent();
}
