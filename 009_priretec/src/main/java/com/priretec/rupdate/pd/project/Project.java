package com.priretec.rupdate.pd.project;

import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.ConfigProp;
import com.priretec.util.KeywordSubst;

import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.swing.event.EventListenerList;

/**
 * Container for update elements.
 * Manages high-level access to targets, basedir, etc.
 *
 */
public class Project {

    public static final String PROJECT_PROPERIES = "projectProperies";

    public static final String USER_PROPERIES = "userProperies";

    public static final String USER_BEANS = "userBeans";

    public static final String BASE_DIR = "basedir";

    public static final String PROJECT = "project";

    /** project name */
    private String name;

    /**
     * Project's properties map with variables referencing:<br/>
     * 1. system properties;<br/>
     * 2. configuration properties.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    private Map<String, Object> userBeans = new HashMap<String, Object>();
    
    /** map of "references" to project components (Targets, Tasks, etc.) */
    private Map<String, Object> references = new HashMap<String, Object>();

    /** default target */
    private String defaultTarget;

    /** map from target names to targets */
    private Map<String, Target> targets = new HashMap<String, Target>();

    /** current working directory for pathname resolving */
    private File baseDir;

    /**
     * Lists of listeners on Project handling events. 
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Built on the first resolveProperty call over the properties map and reused after that.
     */
    private KeywordSubst resolver;

    private boolean restart;

    private String description;

    /** name of the upgrade file */
    private String upgradeFileName;

    /**
     * Stage counter reported in task events. It is reset only by executeDefaultTarget and advanced
     * only in fireTaskFinished.
     */
    private int curStage = 0;

    /**
     * Sort markers: VISITING while a target is on the DFS stack, VISITED once it and its
     * dependencies are in the result.
     */
    private static final String VISITING = "VISITING";

    private static final String VISITED = "VISITED";



    /**
     * Initializes the project.
     */
    public void init() {
        // Copies every system property into the project map. Because setProperty keeps the first
        // value, calling init before setUpdateProperties makes system properties win over
        // configuration entries with the same name.
        Properties systemProperties = System.getProperties();
        for (Iterator<Map.Entry<Object, Object>> sysIt = systemProperties.entrySet().iterator(); sysIt.hasNext();) {
            Map.Entry<?, ?> entry = sysIt.next();
            String name = (String)entry.getKey();
            String value = (String)entry.getValue();
            setProperty(name, value);
        }
        String[] beanInfoSearchPath = new String[] {"com.priretec.rupdate.pd.task.tasks.beaninfos"};
        // The Introspector search path is global to the JVM. This call replaces it rather than
        // adding to it, so bean info for task classes is looked up in this package.
        Introspector.setBeanInfoSearchPath(beanInfoSearchPath);
    }

    /**
     * @param defaultTarget The default target to use when none is specified.
     */
    public void setDefaultTarget(String defaultTarget) {
        this.defaultTarget = defaultTarget;
    }

    /**
     * Returns the name of the default target of the project.
     * @return name of the default target or
     *         <code>null</code> if no default has been set.
     */
    public String getDefaultTarget() {
        return defaultTarget;
    }

    /**
     * Sets the name of the project.
     * @param name The name of the project.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the project name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets a reference to an object in this project.
     *
     * @param refName the name of the reference.
     * @param value the value of the reference.
     */
    public void addReference(String refName, Object value) {
        references.put(refName, value);
    }

    /**
     * Returns the hashtable of references. Don't modify when iterating over
     * it. Use all the methods from the map interface.
     * @return a map from string to refererence objects.
     */
    public Map<String, Object> getReferences() {
        return references;
    }

    /**
     * Add a listener to the build listeners.
     * @see #removeBuildListener(UpdateListener)
     * @param listener The listener to add to the build listeners.
     *                 Must not be <code>null</code>.
     */
    public void addUpdateListener(UpdateListener listener) {
        listenerList.add(UpdateListener.class, listener);
    }

    /**
     * Remove a listener from the build listeners.
     * @see #addUpdateListener(UpdateListener)
     * @param listener The listener to remove from the build listeners.
     *                 Should not be <code>null</code>.
     */
    public void removeBuildListener(UpdateListener listener) {
        listenerList.remove(UpdateListener.class, listener);
    }

    /**
     * @return the restart flag
     */
    public boolean isRestart() {
        return restart;
    }

    /**
     * Sets the restart flag.
     * @param restart the restart flag
     */
    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    /**
     * Adds a target to the project.
     * @param target The target to be added to the project.
     *               Must not be <code>null</code>.
     * @exception UpdateFormatException if the target
     *             already exists in the project
     * @see Project#addOrReplaceTarget(Target)
     */
    public void addTarget(Target target) {
        // A duplicate name throws here even though this overload declares no throws clause, so
        // UpdateFormatException has to be unchecked.
        String targetName = target.getName();
        if (targets.get(targetName) != null) {
            throw new UpdateFormatException("Дублирование имён `target': `" + targetName + '\'');
        }
        addOrReplaceTarget(targetName, target);
    }

    /**
     * Adds a target to the project.
     * @param targetName The name to use for the target.
     *                   Must not be <code>null</code>.
     * @param target The target to be added to the project.
     *               Must not be <code>null</code>.
     * @see Project#addOrReplaceTarget(String, Target)
     */
    public void addTarget(String targetName, Target target) throws UpdateFormatException {
        if (targets.get(targetName) != null) {
            throw new UpdateFormatException("Дублирование имён `target': `" + targetName + '\'');
        }
        addOrReplaceTarget(targetName, target);
    }

    /**
     * Adds a target to the project, or replaces one with the same
     * name.
     * @param target The target to be added or replaced in the project.
     *               Must not be <code>null</code>.
     */
    public void addOrReplaceTarget(Target target) {
        addOrReplaceTarget(target.getName(), target);
    }

    /**
     * Adds a target to the project, or replaces one with the same
     * name.
     * @param targetName The name to use for the target.
     *                   Must not be <code>null</code>.
     * @param target The target to be added or replaced in the project.
     *               Must not be <code>null</code>.
     */
    private void addOrReplaceTarget(String targetName, Target target) {

        log(" +Раздел: " + targetName, 3);
        // Gives the target its back-reference to this project before it becomes reachable through
        // the map.
        target.setProject(this);
        targets.put(targetName, target);
    }

    /**
     * Sets the baseDir of the project to the canonical form of the given path.
     * @param baseDir the project basedir.
     */
    public void setBasedir(String baseDir) throws UpdateException {
        try {
            // The canonical path removes "." and ".." segments, so "." becomes the absolute
            // current directory.
            this.baseDir = new File(new File(baseDir).getCanonicalPath());
            // Written with put rather than setProperty, so a later setBasedir overwrites "basedir"
            // instead of being ignored.
            properties.put(Project.BASE_DIR, this.baseDir.getAbsolutePath());
            log("Базовый каталог установлен в: " + baseDir, 3);
        } catch (IOException ioe) {
            String msg = "Не возможно установить базовый каталог " + baseDir + " т.к. " + ioe.getMessage();
            throw (UpdateException) new UpdateException(msg).initCause(ioe);
        }
    }

    /**
     * @return java.io.File object
     */
    public File getBaseDir() {

        // Falls back to the current working directory. If that fails, the error is swallowed and
        // null is returned.
        if (baseDir == null) {
            try {
                setBasedir(".");
            } catch (Exception ignore) {
                //ignore
            }
        }
        return baseDir;
    }

    /**
     * Sets a new property unless a property with this name is already set.
     *
     * @param name the name of property to set.
     *               Must not be <code>null</code>.
     * @param value the new value of the property.
     *              Must not be <code>null</code>.
     */
    public void setProperty(String name, String value) {
        // First definition wins. A second call with the same name is only logged, so the order of
        // loading decides precedence.
        if (properties.get(name) == null) {
            properties.put(name, value);
            log("Установлено значение: " + name + " -> " + value, 3);
        } else {
            log("Определение проигнорировано для " + name, 3);
        }
    }

    /**
     * Sets the properties from the configuration; properties already set are kept.
     *
     * @param updateProperties The properties object from the configuration.
     *               Must not be <code>null</code>.
     */
    public void setUpdateProperties(ConfigProp updateProperties) {
        // Configuration keys that are already set, for example system properties copied by init,
        // keep their earlier value.
        for (Iterator<Map.Entry<Object, Object>> it = updateProperties.entrySet().iterator(); it.hasNext();) {
            Map.Entry<?, ?> entry = it.next();
            String userPropertyName = (String)entry.getKey();
            String userPropertyValue = (String)entry.getValue();
            this.setProperty(userPropertyName, userPropertyValue);
        }
    }

    /**
     * Resolves property references in the given string.
     * @param property the string to resolve.
     * @return the resolved string or null if property is null.
     */
    public String resolveProperty(String property) {
        if (resolver == null) {
            resolver = new KeywordSubst(properties);
        }
        String result = null;
        if (property != null) {
            result = resolver.resolve(property, -1);
        }
        return result;
    }

    /**
     * Returns the resolved value of the property with the given name.
     * @param propertyName the name of the property.
     * @return null if the property is not defined.
     * @see #setProperty(String, String)
     * @see #resolveProperty(String)
     *
     */
    public String getProperty(String propertyName) {
        String result = null;
        if (propertyName != null) {
            // Looks up the raw value and resolves references in it. An unknown name gives null
            // because resolveProperty passes null through.
            result = resolveProperty(this.getProperties().get(propertyName));
        }
        return result;
    }

    /**
     * Sets a user bean in the project
     *
     * @param beanName  the name of bean
     * @param object    the object to store in the project as user defined beans
     */
    public void setUserBean(String beanName, Object object) {
        log("Установка объекта: " + beanName + " -> " + object, 4);
        userBeans.put(beanName, object);
    }

    /**
     * Gets a user bean from the project
     * @param beanName The name of bean
     * @return bean from the store or null if no bean is associated to this key
     */
    public Object getUserBean(String beanName) {
        Object result = null;
        if (beanName != null) {
            result = userBeans.get(beanName);
        }
        return result;
    }

    public Map<String, Object> getUserBeans(){
        return userBeans;
    }

    /**
     * Retrieve all defined properties.
     *
     * @return map of all properties that have been set in the
     *  project.
     */
    public Map<String, String> getProperties() {
        // Returns the live map, not a copy, so changes made by callers are seen by getProperty.
        return properties;
    }

    /**
     * Returns a copy of the project's properties, for tasks that read the program's
     * settings (attachment and document type lists) from them.
     */
    public Properties getUpdateProperties() {
        Properties result = new Properties();
        result.putAll(properties);
        return result;
    }

    /**
     * Executes the default target of the project
     */
    public void executeDefaultTarget() throws UpdateException {
        // Stage numbering restarts at 0 only here. executeTarget and executeTargets continue from
        // the current count.
        curStage = 0;
        executeTarget(getDefaultTarget());
    }

    /**
     * Executes a list of targets-sections.
     * @param targetNameList A list of targets-sections to execute.
     *          Must not be <code>null</code>.
     */
    public void executeTargets(List<String> targetNameList) throws UpdateException {
        // Each name is sorted and run on its own, so a dependency shared by two listed targets is
        // passed to runTarget once for each of them.
        for (String targetName : targetNameList) {
            executeTarget(targetName);
        }
    }

    /**
     * Executes the specified target and any targets it depends on.
     * @param targetName The name of the target to execute.
     *          Must not be <code>null</code>.
     */
    public void executeTarget(String targetName) throws UpdateException {
        // A null name, for example when no default target was set, fails before any sorting.
        if (targetName == null) {
            String msg = " Не определён раздел 'target'";
            throw new UpdateException(msg);
        }

        // topologically sort the subgraph walking from the selected target
        List<Target> sortedTargets = topoSort(targetName, targets);
        Target curtarget;
        int curidx = 0;
        // Runs the sorted list up to and including the root and stops there, so targets appended
        // after the root are checked but never executed. Example: c depends on b, b on a, and d is
        // unrelated; the list is [a, b, c, d] and a, b, c run.
        do {
            curtarget = sortedTargets.get(curidx++);
            runTarget(curtarget);
        } while (curtarget.getName().compareTo(targetName) != 0);

    }

    /**
     * Execute a <code>Target</code> when it is time to execute it.
     * @param target the target to execute
     */
    public void runTarget(Target target) throws UpdateException {
        // Only unchecked exceptions are passed to targetFinished before being rethrown. A checked
        // exception from execute leaves without a targetFinished event.
        try {
            fireTargetStarted(target);
            target.execute();
            fireTargetFinished(target, null);
        } catch (RuntimeException ex) {
            fireTargetFinished(target, ex);
            throw ex;
        }
    }

    /**
     * Topologically sort a subset of the given targets.
     * @param root the name of the target to sort the graph from
     *          Must not be <code>null</code>.
     * @param targetsToSort the set of targets containing at least the
     *          "root" target and any targets it depends on
     * @return a list of Target objects in sorted order
     */
    private List<Target> topoSort(String root, Map<String, Target> targetsToSort) throws UpdateFormatException {
        List<Target> result = new ArrayList<Target>();
        Map<String, String> state = new HashMap<String, String>();
        Stack<String> visiting = new Stack<String>();

        // We first run a DFS based sort using the root as the starting node.
        // This creates the minimum sequence of Targets to the root node.
        // We then do a sort on any remaining unVISITED targets.
        // This is unnecessary for doing our build, but it catches
        // circular dependencies or missing Targets on the entire
        // dependency tree, not just on the Targets that depend on the
        // build Target.

        tsort(root, targetsToSort, state, visiting, result);

        // Second pass over all targets. Anything not reached from the root is sorted too, so a
        // missing dependency or a cycle anywhere in the project fails the run even if the root
        // never uses it. HashMap iteration decides the order of these extra entries.
        for (Map.Entry<String, Target> entry : targetsToSort.entrySet()) {
            String curTarget = entry.getKey();
            String st = state.get(curTarget);
            if (st == null) {
                tsort(curTarget, targetsToSort, state, visiting, result);
            } else if (VISITING.compareTo(st) == 0) {
                throw new UpdateFormatException("Неопределённый узел: " + curTarget);
            }
        }
        log("Разделы сценария обновления выполняются в следующей последовательности:\n" + result, 3);
        return result;
    }

    private void tsort(String root, Map<String, Target> targetsToSort,
                              Map<String, String> state,
                              Stack<String> visiting,
                              List<Target> ret)
        throws UpdateFormatException {
        // Marked VISITING and pushed before the dependencies are walked, so meeting the same name
        // again during this walk means a cycle.
        state.put(root, VISITING);
        visiting.push(root);

        Target target = targetsToSort.get(root);

        // make sure we exist
        if (target == null) {
            StringBuffer sb = new StringBuffer("Target `");
            sb.append(root);
            sb.append("' does not exist in this project. ");
            // The missing name is popped first, so the stack top, if any, is the target that
            // depends on it. A missing root has no parent to report.
            visiting.pop();
            if (!visiting.empty()) {
                String parent = visiting.peek();
                sb.append("It is used from target `");
                sb.append(parent);
                sb.append("'.");
            }

            throw new UpdateFormatException(new String(sb));
        }

        for (Iterator<String> en = target.getDependencies(); en.hasNext();) {
                String cur = en.next();
                String m = state.get(cur);
                // Dependencies that are already VISITED are skipped because they are already in
                // the result ahead of this target.
                if (m == null) {
                    // not been visited
                    tsort(cur, targetsToSort, state, visiting, ret);
                } else if (VISITING.compareTo(m) == 0) {
                    // Visiting in a dfs and it is already in the queue: error
                    throw makeCircularException(cur, visiting);
                }
            }

        // Every push in this walk is matched by one pop, so the popped name must be this root.
        String p = visiting.pop();
        if (root.compareTo(p) != 0) {
            throw new UpdateFormatException("Неопределённая внутренняя ошибка: ожидается выше "
                    + root + " должно быть " + p);
        }
        state.put(root, VISITED);
        // Added only after all of its dependencies, which gives dependency-first order.
        ret.add(target);
    }

    /**
     * Pops the stack back to the repeated name to list the cycle. Example: with stack [a, b, c]
     * and c depending on a, the message is "a <- c <- b <- a". The stack is left emptied down to
     * that name, and the caller throws right after.
     */
    private static UpdateFormatException makeCircularException(String end, Stack<String> stk) {
        StringBuffer sb = new StringBuffer("Циклическая зависимость: ");
        sb.append(end);

        String c;
        do {
            c = stk.pop();
            sb.append(" <- ");
            sb.append(c);
        } while (c.compareTo(end) != 0);

        return new UpdateFormatException(sb.toString());
    }

    /**
     * Writes a project level message to the log with the default log level 2.
     * @param msg The message to be logged.
     *            Should not be <code>null</code>.
     */
    public void log(String msg) {
        log(msg, 2);
    }

    /**
     * Writes a project level message to the log with the given log level.
     * @param msg The message to be logged.
     *            Should not be <code>null</code>.
     * @param msgLevel The log priority level to use.
     */
    public void log(String msg, int msgLevel) {
        fireMessageLogged(this, msg, msgLevel);
    }

    /**
     * Writes a task level message to the log with the given log level.
     * @param task The task to use in the log. Must not be <code>null</code>.
     * @param msg The message to be logged.
     *            Should not be <code>null</code>.
     * @param msgLevel The log priority level to use.
     */
    public void log(Task task, String msg, int msgLevel) {
        fireMessageLogged(task, msg, msgLevel);
    }

    /**
     * Writes a target level message to the log with the given log level.
     * @param target The target to use in the log.
     *               Must not be <code>null</code>.
     * @param msg The message to be logged.
     *            Should not be <code>null</code>.
     * @param msgLevel The log priority level to use.
     */
    public void log(Target target, String msg, int msgLevel) {
        fireMessageLogged(target, msg, msgLevel);
    }

    /**
     * Sends a "task started" event to the build listeners for this project.
     * @param task the task that is started.
     */
    protected void fireTaskStarted(Task task) {
        // Reports the number of tasks finished so far, so the first task starts at stage 0.
        UpdateEvent event = new UpdateEvent(curStage, task);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.taskStarted(event);
        }
    }

    /**
     * Sends a "task finished" event to the build listeners for this project
     * and advances the current stage.
     * @param task the task that has finished.
     */
    protected void fireTaskFinished(Task task) {
        // Incremented before the event, so the first finished task reports stage 1. Example: two
        // tasks give started 0, finished 1, started 1, finished 2.
        curStage++;
        UpdateEvent event = new UpdateEvent(curStage, task);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.taskFinished(event);
        }
    }

    /**
     * Sends a project level message to the build listeners for this project.
     * @param project the project the message comes from.
     * @param msg The message being logged.
     *              Should not be <code>null</code>.
     * @param msgLevel The message priority at which this message
     *                  is being logged.
     */
    protected void fireMessageLogged(Project project, String msg, int msgLevel) {
        UpdateEvent event = new UpdateEvent(project);
        fireMessageLoggedEvent(event, msg, msgLevel);
    }

    /**
     * Sends a target level message to the build listeners for this project.
     * @param target the target the message comes from.
     * @param msg The message being logged.
     *              Should not be <code>null</code>.
     * @param msgLevel The message priority at which this message
     *                  is being logged.
     */
    protected void fireMessageLogged(Target target, String msg, int msgLevel) {
        UpdateEvent event = new UpdateEvent(target);
        fireMessageLoggedEvent(event, msg, msgLevel);
    }

    /**
     * Sends a task level message to the build listeners for this project.
     * @param task the task the message comes from.
     * @param msg The message being logged.
     *              Should not be <code>null</code>.
     * @param msgLevel The message priority at which this message
     *                  is being logged.
     */
    protected void fireMessageLogged(Task task, String msg, int msgLevel) {
        // Task messages carry the current stage. Project and target messages carry none.
        UpdateEvent event = new UpdateEvent(this.curStage, task);
        fireMessageLoggedEvent(event, msg, msgLevel);
    }

    /**
     * Sends a logger event to the build listeners for this project.
     * @param event the event to send.
     * @param msg The message being logged.
     *              Should not be <code>null</code>.
     * @param msgLevel The message priority at which this message
     *                  is being logged.
     */
    private void fireMessageLoggedEvent(UpdateEvent event, String msg, int msgLevel) {
        event.setMessage(msg, msgLevel);
        // getListeners returns an array, so listeners added or removed during dispatch do not
        // change the current loop.
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.messageLogged(event);
        }
    }

    /**
     * Sends a "target started" event to the build listeners
     * for this project.
     * @param target The target that is started.
     *                Should not be <code>null</code>.
     */
    protected void fireTargetStarted(Target target) {
        UpdateEvent event = new UpdateEvent(target);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.targetStarted(event);
        }
    }

    /**
     * Sends a "target finished" event to the build listeners
     * for this project.
     * @param target The target that has finished.
     *                Should not be <code>null</code>.
     * @param exception The exception that the target finished
     *                  with, or <code>null</code> if it executed
     *                  successfully.
     */
    protected void fireTargetFinished(Target target, Throwable exception) {
        UpdateEvent event = new UpdateEvent(target);
        // A null exception means the target completed normally.
        event.setException(exception);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.targetFinished(event);
        }
    }

    /**
     * Sends a message to the build listeners that the update has started.
     */
    public void fireUpdateStarted() {
        UpdateEvent event = new UpdateEvent(this);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.updateStarted(event);
        }
    }

    /**
     * Sends a message to the build listeners that the build has finished.
     * @param exception an exception indicating the reason for the build's
     *                  failure or <code>null</code> if the build
     *                  completed successfully.
     */
    public void fireUpdateFinished(Throwable exception) {
        UpdateEvent event = new UpdateEvent(this);
        event.setException(exception);
        for (UpdateListener listener : listenerList.getListeners(UpdateListener.class)) {
            listener.updateFinished(event);
        }
    }

    /**
     * Sets a description for this Project.
     * @param description a description for this Project
     *
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return a description for this Project
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sums stages over every target in the project, not only those reached from the default
     * target.
     */
    public int getTotalStages() {
        int result = 0;
        for (Target target : targets.values()) {
            result += target.getTotalStages();
        }
        return result;
    }

    /**
     * @param upgradeFileName the upgradeFileName to set
     */
    public void setUpgradeFileName(String upgradeFileName) {
        this.upgradeFileName = upgradeFileName;
    }

    /**
     * @return the upgradeFileName
     */
    public String getUpgradeFileName() {
        return upgradeFileName;
    }

}
