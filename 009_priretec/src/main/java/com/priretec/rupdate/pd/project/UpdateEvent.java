package com.priretec.rupdate.pd.project;

import com.priretec.rupdate.pd.task.Task;

import java.util.EventObject;

/**
 * Событие хода обновления: начало и конец обновления, раздела (target), задания и сообщения
 * журнала. Источник события - проект, раздел или задание.
 */
public class UpdateEvent extends EventObject {

    private static final long serialVersionUID = -2834178469183254075L;

    private Project project;

    private Target target;

    private Task task;

    /** номер этапа (числа завершённых заданий) для событий задания */
    private int curStage;

    private String message;

    private int priority;

    private Throwable exception;

    /**
     * Событие уровня проекта.
     */
    public UpdateEvent(Project project) {
        super(project);
        this.project = project;
    }

    /**
     * Событие уровня раздела.
     */
    public UpdateEvent(Target target) {
        super(target);
        this.project = target.getProject();
        this.target = target;
    }

    /**
     * Событие уровня задания.
     */
    public UpdateEvent(int curStage, Task task) {
        super(task);
        this.project = task.getProject();
        this.target = task.getOwningTarget();
        this.task = task;
        this.curStage = curStage;
    }

    public Project getProject() {
        return project;
    }

    public Target getTarget() {
        return target;
    }

    public Task getTask() {
        return task;
    }

    public int getCurStage() {
        return curStage;
    }

    /**
     * @param message текст сообщения
     * @param priority уровень сообщения (0 - ошибка ... 4 - отладка)
     */
    public void setMessage(String message, int priority) {
        this.message = message;
        this.priority = priority;
    }

    public String getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}
