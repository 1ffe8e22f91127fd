package com.priretec.rupdate.pd.task;

import com.priretec.rupdate.pd.project.Location;
import com.priretec.rupdate.pd.project.Project;
import com.priretec.rupdate.pd.project.Target;
import com.priretec.rupdate.pd.project.UpdateException;

import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Задание сценария
 * 
  */
public abstract class Task {

    protected Project project = null;
    protected Target owningTarget = null;
    protected String description = null;
    /**
     * Starts as UNKNOWN_LOCATION rather than null, so getLocation has a value before setLocation
     * is called.
     */
    protected Location location = Location.UNKNOWN_LOCATION;
    /**
     * TaskDefinition.createTask sets both name and type to the requested type name; a caller may
     * rename the task afterwards.
     */
    protected String taskName = null;
    protected String taskType = null;
    protected boolean breakOnError = false;
    /**
     * Events fired through vcs name this task as their source; listeners come from the two methods
     * below.
     */
    protected VetoableChangeSupport vcs = new VetoableChangeSupport(this);

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vcs.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        vcs.removeVetoableChangeListener(listener);
    }

    /**
     * @param _project
     *               устанавливает обрабатываемый проект
     */
    public void setProject(Project _project) {
        this.project = _project;
    }

    /**
     * @return обрабатываемый проект
     */
    public Project getProject() {
      return this.project;
    }

    /**
     * @param _target
     *               устанавливает этап, для которого выполняется задание
     */
    public void setOwningTarget(Target _target) {
        this.owningTarget = _target;
    }

    /**
     * @return этап, которому принадлежит задание
     */
    public Target getOwningTarget() {
        return this.owningTarget;
    }

    /**
     * @param _taskName
     *            имя выполняемого задания
     */
    public void setTaskName(String _taskName) {
        this.taskName = _taskName;
    }


    /**
     * @return имя выполняемого задания
     */
    public String getTaskName() {
        return this.taskName;
    }

    /**
     * @param _taskType
     *            устанавливает тип задания
     */
    public void setTaskType(String _taskType) {
        this.taskType = _taskType;
    }

    public void log(String msg) {
        log(msg, 2);
    }

    public void log(String msg, int msgLevel) {
        // The project must be set before any logging, because the call goes straight to project.
        project.log(this, msg, msgLevel);
    }

    public void setDescription(String _description){
        this.description = _description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @param _breakOnError прерывать выполнение при ошибке
     */
    public void setBreakonerror(boolean _breakOnError) {
        this.breakOnError  = _breakOnError;
    }

    /**
     * @return прерывать выполнение при ошибке
     */
    public boolean isBreakOnError(){
        return breakOnError;
    }

    /**
     * Выполнение инициализации задания на этапе подготовки сценария
     * @throws UpdateException
     */
    public void init() throws UpdateException{
        
    }

    /**
     * Выполняет задание
     * @throws UpdateException
     */
    public abstract void execute() throws UpdateException;

    /**
     * @return Описание расположения задания в файле сценария
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Задаёт расположение задания в файле сценария
     * @param _location
     */
    public void setLocation(Location _location) {
        this.location = _location;
    }

}
