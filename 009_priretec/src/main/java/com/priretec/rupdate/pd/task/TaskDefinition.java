/*
 * Maps task names to task classes. init fills the map from a properties resource shipped with the
 * classes, then from an optional extra properties file whose entries replace built-in ones that
 * share a key. createTask looks a name up, instantiates the class through its no-argument
 * constructor and wraps objects that are not Task subclasses in a TaskAdapter. setAdditionalTasks
 * must be called before init, and init before createTask.
 */
package com.priretec.rupdate.pd.task;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.project.UpdateFormatException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Список встроеных классов заданий
 * 
 *
 */
public class TaskDefinition extends Hashtable<String,Class<?>>  {
    private static final long serialVersionUID = 4547967056308763534L;
    
    /**
     * A relative name, so getResourceAsStream resolves it against the package of the runtime
     * class.
     */
    final static String tasksBundle = "tasks/buildintask.properties";
    /**
     * File-system path of an optional file in the same name=class form; null or empty skips it.
     */
    private String additionalTasks;

    public void setAdditionalTasks(String _additionalTasks) {
        this.additionalTasks = _additionalTasks;
    }

    public void init() throws UpdateFormatException {
        //Получаем список встроеных классов
        InputStream stream = getClass().getResourceAsStream(tasksBundle);
        if (stream == null) {
            throw new UpdateFormatException("Не удаётся найти описание заданий: "+tasksBundle);
        }
        try {
            Properties props = new Properties();
            try {
                props.load(stream);
            } finally {
                // Closed in finally, so the stream is released even when load fails.
                stream.close();
            }
            addTaskDefinitions(props);
        } catch (IOException ioe) {
            throw new UpdateFormatException(
                    "Не удаётся загрузить описание заданий: "
                    +tasksBundle, ioe);
        }
        if (this.additionalTasks != null && !this.additionalTasks.isEmpty()) {
            try {
                Properties props = new Properties();
                // A relative path is taken from the process working directory.
                FileInputStream in = new FileInputStream(this.additionalTasks);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                addTaskDefinitions(props);
            } catch (IOException ioe) {
                throw new UpdateFormatException(
                        "Не удаётся загрузить описание дополнительных заданий: "
                        +additionalTasks, ioe);
            }
        }
    }

    private void addTaskDefinitions(Properties props) {
        Enumeration<?> keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String taskName =(String) keys.nextElement();
            String taskClassName = props.getProperty(taskName);
            try {
                Class<?> taskClass = Class.forName(taskClassName);
                // Each entry goes in under its own key and its lowercased key, so "copyFile" is
                // also found as "copyfile"; createTask looks up exactly, so other case variants
                // are not found.
                put(taskName, taskClass);
                // Classes that fail to load are skipped without a message, so a mistyped class
                // name only shows up later as an undefined task in createTask.
                put(taskName.toLowerCase(), taskClass);
            } catch (NoClassDefFoundError ignore) {
                // Это нестандартный класс - игнорируем
            } catch (ClassNotFoundException ignore) {
                // Это нестандартный класс - игнорируем
            }
        }
    }

    /**
     * Создаёт задание для пользовательского сценария
     * @param taskType тип задания
     * @return задание
     * @throws UpdateException 
     */
    public Task createTask(String taskType) throws UpdateException {
        Class<?> c = get(taskType);
        if (c == null) {
            throw new UpdateException(" Не определён класс задания: "+taskType);
        }

        try {
            Object o = c.newInstance();
            Task task = null;
            if (o instanceof Task) {
                task = (Task) o;
            } else {
                TaskAdapter taskA = new TaskAdapter();
                taskA.setProxy(o);
                task = taskA;
            }
            // Type and name both start as the lookup key; setTaskName can change the name
            // afterwards.
            task.setTaskType(taskType);
            task.setTaskName(taskType);
            return task;
        } catch (Exception e) {
            // Instantiation failures, such as a missing public no-argument constructor, become an
            // UpdateException that carries only the text of the cause.
            String msg = "Не удалось создать задание: " + taskType + " т.к. "+e;
            throw new UpdateException(msg);
        }
    }
}
