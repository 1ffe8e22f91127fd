package com.priretec.ui.waitpls.task;

/**
 * Исключение, возбуждаемое при неудачном завершении задания.
 *
 */
public class TaskFailed extends RuntimeException
{
    /**
     * Wraps a task failure. Task.run(IProgressIndicator) and WorkThread report getCause(), not
     * this wrapper.
     */
    public TaskFailed(Throwable cause)
    {
        super(cause);
    }
}
