/*
 * Checked exception signalling that no tasks were chosen to run.
 */
package ru.priretec.backup.utils;

public class TaskListEmptyException extends Exception {
    public TaskListEmptyException() {
        super("Не выбраны задания для запуска!");
    }
    public TaskListEmptyException(String msg) {
        super(msg);
    }
}
