package com.priretec.rupdate.pd.project;

import com.priretec.rupdate.pd.task.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Раздел сценария обновления: именованный список заданий, выполняемых по порядку,
 * с зависимостями от других разделов и условиями if/unless по свойствам проекта.
 */
public class Target {

    private String name;

    private List<String> dependencies = new ArrayList<String>();

    /** раздел выполняется, только если свойство с этим именем задано */
    private String ifCondition;

    /** раздел выполняется, только если свойство с этим именем не задано */
    private String unlessCondition;

    private List<Task> tasks = new ArrayList<Task>();

    private Project project;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    /**
     * @param depends имена разделов через запятую
     */
    public void setDepends(String depends) {
        StringTokenizer tok = new StringTokenizer(depends, ",", false);
        while (tok.hasMoreTokens()) {
            dependencies.add(tok.nextToken().trim());
        }
    }

    public Iterator<String> getDependencies() {
        return dependencies.iterator();
    }

    public void setIf(String property) {
        this.ifCondition = property;
    }

    public void setUnless(String property) {
        this.unlessCondition = property;
    }

    public void addTask(Task task) {
        tasks.add(task);
    }

    /**
     * @return число этапов раздела - по одному на задание
     */
    public int getTotalStages() {
        return tasks.size();
    }

    /**
     * Выполняет задания раздела по порядку, если выполнены условия if/unless.
     */
    public void execute() throws UpdateException {
        if (ifCondition != null && project.getProperty(ifCondition) == null) {
            project.log(this, "Раздел `" + name + "' пропущен: не задано свойство " + ifCondition, 3);
            return;
        }
        if (unlessCondition != null && project.getProperty(unlessCondition) != null) {
            project.log(this, "Раздел `" + name + "' пропущен: задано свойство " + unlessCondition, 3);
            return;
        }
        for (Task task : tasks) {
            project.fireTaskStarted(task);
            task.execute();
            project.fireTaskFinished(task);
        }
    }

    public String toString() {
        return name;
    }
}
