/*
 * Signals that the user stopped the task queue, with a fixed message.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.EUserCancelled;

public class TaskCancelled extends EUserCancelled
{
    public TaskCancelled() {
        super("Выполнение заданий прервано пользователем.");
    }
}
