/*
 * Shows backup projects as a tree on the left and the selected task's configuration panel on the
 * right, and carries out the project and task commands that the action objects invoke through
 * ITaskHolder. Leaf nodes hold tasks and non-leaf nodes hold projects, so most commands turn a
 * leaf selection into its parent project. Every selection change or tree click goes through
 * changeCurrentTask. It applies and stores the edits of the task shown before, rebuilds the right
 * panel and re-enables the actions. The state and part values captured in restoreState are shared
 * with changeCurrentTask, so each task shown saves and restores its own view settings there.
 * Projects report property changes back to this panel to enable saving. Tasks added through
 * addTasks or loaded through setProjectList get the shared completion listener.
 */
package ru.priretec.backup.view;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import ru.priretec.backup.Project;
import ru.priretec.backup.ProjectExistException;
import ru.priretec.backup.TaskManager;
import ru.priretec.backup.event.TaskCompleteListener;
import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.task.AbstractTask;
import ru.priretec.backup.task.ITask;
import ru.priretec.backup.task.backup.UserDirBackUpTask;
import ru.priretec.backup.view.actions.CopyAction;
import ru.priretec.backup.view.actions.NewProjectAction;
import ru.priretec.backup.view.actions.NewSystemTaskAction;
import ru.priretec.backup.view.actions.NewUserTaskAction;
import ru.priretec.backup.view.actions.RemoveAction;
import ru.priretec.backup.view.actions.RenameAction;
import ru.priretec.backup.view.actions.RunAction;
import ru.priretec.backup.view.actions.SaveAction;
import ru.priretec.backup.view.tree.TaskTreeView;
import ru.priretec.backup.view.tree.project.ProjectTreeModel;

public class BackUpTasksPanel extends StateableSplitPane implements IReactionContent, ITaskHolder, PropertyChangeListener {

    /**
     * Icon resource directory passed to the rename and new-item actions; the remove, save, copy
     * and add actions use a different icon directory.
     */
    public final static String MAIN_ICON_DIR = "com/priretec/courier/image/";

    private ActionList actionList;
    private Map params;
    /**
     * Task whose configuration panel is on the right; null when a project or nothing is selected.
     * Its edits are applied only when the selection next changes.
     */
    private AbstractFileTask currentTask;
    private TaskTreeView treeView;
    private JPanel rightPanel;

    private IconAction runAction;
    private IconAction removeAction;
    private IconAction newPojectAction;
    private IconAction newSystemTaskAction;
    private IconAction newUserTaskAction;
    private IconAction saveAction;
    private IconAction copyAction;
    private IconAction renameAction;
    private MultiAction newAction;
    /**
     * Properties and key prefix taken from restoreState and passed to each task's saveState and
     * restoreState; both stay null until restoreState has been called.
     */
    private Properties state;
    private String part;

    /**
     * Attached to tasks at the moment they are added or loaded, so it must be set before
     * setProjectList or any add command, or the tasks get null.
     */
    private TaskCompleteListener taskCompleteListener;

    /**
     * Builds the tree with an empty model, the empty right panel and all actions, with run
     * disabled; projects are loaded only later, by setProjectList.
     */
    public BackUpTasksPanel(Map params0) throws Exception {
        params = params0;

        treeView = new TaskTreeView(new ProjectTreeModel());
        treeView.setToolTipText("\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0440\u043e\u0435\u043a\u0442\u043e\u0432");
        setLeftComponent(new JScrollPane(treeView));

        rightPanel = new JPanel(new BorderLayout());
        rightPanel.setToolTipText("\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0437\u0430\u0434\u0430\u043d\u0438\u044f");
        setRightComponent(rightPanel);

        // Both clicks and selection changes call changeCurrentTask, so clicking the node already
        // selected re-applies the current task's edits and rebuilds its panel.
        treeView.addMouseListener(new TreeMouseListener());
        treeView.addTreeSelectionListener(new TreeSelectionHandler());

        runAction = new RunAction(this, params);
        runAction.setEnabled(false);
        removeAction = new RemoveAction(this, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0440\u043e\u0435\u043a\u0442 \u0438\u043b\u0438 \u0437\u0430\u0434\u0430\u043d\u0438\u0435", "com/priretec/ui/image/");
        saveAction = new SaveAction(this, "com/priretec/ui/image/");
        copyAction = new CopyAction(this, "com/priretec/ui/image/");
        renameAction = new RenameAction(this, MAIN_ICON_DIR);

        // Инициализация действий, связанных с созданием нового элемента (новый проект и новые задания)
        newAction = new MultiAction("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c",
                "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043d\u043e\u0432\u044b\u0439 \u043f\u0440\u043e\u0435\u043a\u0442 \u0438\u043b\u0438 \u0437\u0430\u0434\u0430\u043d\u0438\u0435",
                "com/priretec/ui/image/", "add.gif");
        newAction.setRememberCurrentAction(true);

        // Each creation action gets the shared newAction as its first argument and this panel as
        // the holder whose add method it runs.
        newPojectAction = new NewProjectAction(newAction, this, MAIN_ICON_DIR);
        newSystemTaskAction = new NewSystemTaskAction(newAction, this, MAIN_ICON_DIR);
        newUserTaskAction = new NewUserTaskAction(newAction, this, MAIN_ICON_DIR);

        // This local list only groups the three creation actions under newAction; the toolbar list
        // kept in the actionList field is built separately in getActionList.
        ActionList actionList = new ActionList();
        actionList.addAction(newPojectAction);
        actionList.addAction(newSystemTaskAction);
        actionList.addAction(newUserTaskAction);
        newAction.setActionList(actionList);
    }

    public void setTaskCompleteListener(TaskCompleteListener taskCompleteListener0) {
        this.taskCompleteListener = taskCompleteListener0;
    }

    /**
     * Opens a dialog that sets the default backup tasks against those already in the selected
     * project. On OK, it first removes the tasks the user dropped, detaching the completion
     * listener, and then adds the chosen ones. With no selection, or on cancel, nothing changes.
     */
    public void addSystemTask() {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return;

        ProjectTreeModel model = (ProjectTreeModel) treeView.getModel();

        List allList = TaskManager.getDefaultBackUpTaskList();
        // A leaf is a task, so its parent is the project node that the task list belongs to.
        node = node.isLeaf() ? node.getParent() : node;
        List taskList = model.getTaskList(node);

        Window parentWindow = UITools.getComponentOwner(this);

        TaskSelectionDlg dlg = new TaskSelectionDlg(parentWindow, allList, taskList, "ru.priretec.backup.view.TaskSelectionDlg.1", null);
        dlg.setVisible(true);

        if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
            List removedTaskList = dlg.getRemovedTasks();
            if (removedTaskList != null) {
                Iterator it = removedTaskList.iterator();
                while (it.hasNext()) {
                    AbstractFileTask task = (AbstractFileTask) it.next();
                    // The listener is detached before removal so a dropped task no longer reports
                    // completion to this view.
                    task.removeTaskCompleteListener(taskCompleteListener);
                    model.removeTask(node, task);
                }
            }
            // addTasks iterates this list directly, so the dialog must return a list rather than
            // null here.
            addTasks(node, dlg.getChoosedTasks());
        }
    }

    /**
     * Asks for a name and aborts on cancel (null) or on blank input, since getName trims it. The
     * new task is wrapped in a one-element list so that addTasks can do the listener and model
     * work.
     */
    public void addUserTask() {
        TreeNode node = treeView.getSelectedNode();
        if (node == null) {
            return;
        }
        String name = getName("\u0417\u0430\u043f\u0440\u043e\u0441 \u0438\u043c\u0435\u043d\u0438 \u043d\u043e\u0432\u043e\u0433\u043e \u0437\u0430\u0434\u0430\u043d\u0438\u044f");
        if (name == null || name.length() == 0) {
            return;
        }
        UserDirBackUpTask task = new UserDirBackUpTask(name);
        List tList = new ArrayList();
        tList.add(task);
        node = node.isLeaf() ? node.getParent() : node;
        addTasks(node, tList);
    }

    /**
     * Attaches the completion listener to each task and adds it under the project node. It then
     * clears the right panel and disables the actions, so the user must select a node again to get
     * them back; currentTask is left as it was.
     */
    private void addTasks(TreeNode node, List taskList) {
        ProjectTreeModel model = (ProjectTreeModel) treeView.getModel();
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            AbstractFileTask task = (AbstractFileTask) it.next();
            task.addTaskCompleteListener(taskCompleteListener);
            model.addTask(node, task);
        }
        enableActions(false);
        rightPanel.removeAll();
        repaintRightPanel();
    }

    /**
     * ORs isChanged over every project without stopping early; an empty project list gives false.
     */
    public boolean isProjectsChanged() {
        List projectList = ((ProjectTreeModel) treeView.getModel()).getProjectList();
        boolean retValue = false;
        Iterator it = projectList.iterator();
        while (it.hasNext()) {
            retValue |= ((Project) it.next()).isChanged();
        }
        return retValue;
    }

    /**
     * Saves projects in list order; the first exception propagates and leaves the projects after
     * it unsaved.
     */
    public void saveProjects() throws Exception {
        List projectList = ((ProjectTreeModel) treeView.getModel()).getProjectList();
        Iterator it = projectList.iterator();
        while (it.hasNext()) {
            ((Project) it.next()).save();
        }
    }

    /**
     * Добавление нового проекта
     */
    public void addProject() {
        String name = getName("\u0417\u0430\u043f\u0440\u043e\u0441 \u0438\u043c\u0435\u043d\u0438 \u043d\u043e\u0432\u043e\u0433\u043e \u043f\u0440\u043e\u0435\u043a\u0442\u0430");
        if (name == null || name.length() == 0)
            return;

        // A name already in use makes the Project constructor throw ProjectExistException. The
        // message is shown in an error dialog and nothing is added to the tree.
        Project project = null;
        try {
            project = new Project(name);
        }catch (ProjectExistException ex){
            JOptionPane.showMessageDialog(this, ex.getMessage(), "\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ((ProjectTreeModel) treeView.getModel()).addProject(project);
        // Disabling the actions matches the state where no node is selected yet.
        enableActions(false);
    }

    /**
     * Copies the project that owns the selected node under a new name. A blank name, a null copy
     * or ProjectExistException ends the command before the tree changes. On success, the right
     * panel is cleared and the actions are disabled.
     */
    public void copy() throws Exception {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return;

        Project project = (Project) treeView.getUserObject(node.isLeaf() ? node.getParent() : node);
        String pName = getName("\u0417\u0430\u043f\u0440\u043e\u0441 \u0438\u043c\u0435\u043d\u0438 \u043d\u043e\u0432\u043e\u0433\u043e \u043f\u0440\u043e\u0435\u043a\u0442\u0430");
        if (pName == null || pName.length() == 0)
            return;

        Project newProject  = null;
        try {
            newProject  = project.copy(pName);
        } catch (ProjectExistException ex){
            JOptionPane.showMessageDialog(this, ex.getMessage(), "\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (newProject == null)
            return;
        ((ProjectTreeModel) treeView.getModel()).addProject(newProject);
        rightPanel.removeAll();
        repaintRightPanel();
        enableActions(false);
    }

    /**
     * Renames the project owning the selection, whether a project or one of its tasks is selected.
     * The model is then told that the project node changed so the tree redraws its label.
     */
    public void rename() throws Exception {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return;

        Project project = (Project) treeView.getUserObject(node.isLeaf() ? node.getParent() : node);
        String pName = getName("\u0417\u0430\u043f\u0440\u043e\u0441 \u043d\u043e\u0432\u043e\u0433\u043e \u0438\u043c\u0435\u043d\u0438 \u043f\u0440\u043e\u0435\u043a\u0442\u0430");
        if (pName == null || pName.length() == 0)
            return;
        project.setName(pName);
        ((ProjectTreeModel) treeView.getModel()).nodeChanged(node.isLeaf() ? node.getParent() : node);
    }

    /**
     * Saves only the project owning the selected node. Save stays disabled until a name property
     * change or a new selection enables it again.
     */
    public void save() throws Exception {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return;
        Project project = (Project) treeView.getUserObject(node.isLeaf() ? node.getParent() : node);
        project.save(this);
        saveAction.setEnabled(false);
    }

    /**
     * A leaf removes that task from its project and clears its panel; any other node deletes the
     * whole project. In both cases the node leaves the tree.
     */
    public void remove() {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return;

        Project project = (Project) treeView.getUserObject(node.isLeaf() ? node.getParent() : node);
        if (node.isLeaf()) {
            AbstractFileTask task = (AbstractFileTask) treeView.getUserObject(node);
            project.removeTask(task);
            rightPanel.removeAll();
            repaintRightPanel();
        } else {
            project.delete();
        }

        // Cleared before the tree removal so that the selection change which follows does not
        // apply edits to the removed task.
        currentTask = null;
        ((ProjectTreeModel) treeView.getModel()).removeNodeFromParent((MutableTreeNode) node);
        enableActions(false);
    }

    /**
     * Validates and returns what the run command should execute. For a leaf, that is a one-element
     * list after checkParams; for a project, it is the project's whole list after checkTaskList.
     * It returns null with no selection, and validation exceptions reach the caller.
     */
    public List getTaskList() throws Exception {
        TreeNode node = treeView.getSelectedNode();
        if (node == null)
            return null;

        if (node.isLeaf()) {
            List list = new ArrayList();
            ITask task = (ITask) treeView.getUserObject(node);
            task.checkParams();
            list.add(task);
            return list;
        } else {
            Project project = (Project) treeView.getUserObject(node);
            project.checkTaskList();
            return project.getTaskList();
        }
    }

    public Component getParentComponent() {
        return this;
    }

    /**
     * Reloads all projects from Project.getProjects with listeners attached and resets the view to
     * having nothing selected. clearSelection may itself trigger changeCurrentTask, and
     * currentTask is set to null afterwards regardless.
     */
    public void setProjectList() {
        ((ProjectTreeModel) treeView.getModel()).setData(getProjectsList());
        treeView.clearSelection();
        currentTask = null;
        rightPanel.removeAll();
        repaintRightPanel();
        enableActions(false);
    }

    /**
     * Built on the first call and cached; the two null entries sit between the editing group,
     * remove and run.
     */
    public ActionList getActionList() {
        if (actionList == null) {
            actionList = new ActionList();
            actionList.addAction(newAction);
            actionList.addAction(copyAction);
            actionList.addAction(renameAction);
            actionList.addAction(saveAction);
            actionList.addAction(null);
            actionList.addAction(removeAction);
            actionList.addAction(null);
            actionList.addAction(runAction);
        }
        return actionList;
    }

    private void repaintRightPanel() {
        // Invalidating and validating recomputes the layout after children were added or removed;
        // without it a removed configuration panel can stay visible.
        rightPanel.invalidate();
        rightPanel.validate();
        rightPanel.repaint();
    }

    /**
     * newAction and the new-project action are never toggled here, so a project can always be
     * created, even with nothing selected.
     */
    private void enableActions(boolean value) {
        runAction.setEnabled(value);
        removeAction.setEnabled(value);
        saveAction.setEnabled(value);
        copyAction.setEnabled(value);
        renameAction.setEnabled(value);
        newSystemTaskAction.setEnabled(value);
        newUserTaskAction.setEnabled(value);
    }

    class TreeSelectionHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            changeCurrentTask();
        }
    }

    class TreeMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            changeCurrentTask();
        }
    }

    /**
     * Applies edits and saves the view state of the task shown before; a failure there is only
     * logged, so switching continues. Then it shows the configuration of the newly selected task,
     * if any, and enables the actions for any selected node. Save is enabled only when the owning
     * project has unsaved changes, and other exceptions raise an alert.
     */
    private void changeCurrentTask() {
        try {
            if (currentTask != null) {
                try {
                    currentTask.applyChanges();
                    // state and part are null here if restoreState has not run yet.
                    currentTask.saveState(state, part);
                }catch (Exception ex){
                    Msg.logStackTrace(ex);
                }
            }

            currentTask = null;
            rightPanel.removeAll();
            repaintRightPanel();
            enableActions(false);
            TreeNode node = treeView.getSelectedNode();
            if (node == null)
                return;
            // For a project node the right panel stays empty, but the actions are still enabled
            // below.
            if (node.isLeaf()) {
                // Установить текущую задачу
                currentTask = (AbstractFileTask) treeView.getUserObject(node);
                // A leaf without a task returns with every action still disabled.
                if (currentTask == null)
                    return;

                // Вызвать настраиваемую панель формы задачи
                rightPanel.add(currentTask.getConfigurationPanel(), BorderLayout.CENTER);
                currentTask.restoreState(state, part);
                repaintRightPanel();
            }
            enableActions(true);
            // Отрабатываем действие кнопки сохранения проекта
            Project pr = (Project) treeView.getUserObject(node.isLeaf() ? node.getParent() : node);
            saveAction.setEnabled(pr.isChanged());
        } catch (Exception ex) {
            Msg.message(Msg.ALERT, ex.toString());
            Msg.logStackTrace(ex);
        }
    }

    private List getProjectsList() {
        return getProjectsList(Project.getProjects());
    }

    /**
     * Для каждого проекта добавлем Listener <tt>PropertyChangeListener</tt>.
     * А также для каждой дочерней задачи добавляется <tt>TaskCompleteListener</tt>
     *
     * @return список проектов, в которых добавлены листеры.
     */
    private List getProjectsList(List projectList) {
        Iterator it = projectList.iterator();
        while (it.hasNext()) {
            Project project = (Project) it.next();
            // Removing before adding keeps a project or task from getting the same listener twice
            // when setProjectList runs again.
            project.removePropertyChangeListener(this);
            project.addPropertyChangeListener(this);
            Iterator iter = project.getTaskList().iterator();
            while (iter.hasNext()) {
                AbstractTask task = (AbstractTask) iter.next();
                task.removeTaskCompleteListener(taskCompleteListener);
                task.addTaskCompleteListener(taskCompleteListener);
            }
        }
        return projectList;
    }

    /**
     * Изменились свойства проекта.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the Project.PROPERTY_NAME property enables save; events with any other name are
        // ignored.
        if (evt.getPropertyName().equals(Project.PROPERTY_NAME)) {
            saveAction.setEnabled(true);
        }
    }

    /**
     * Returns the trimmed input, or null when the dialog is cancelled, which is why callers test
     * for both null and empty.
     */
    private String getName(String title){
        String newName = JOptionPane.showInputDialog(this, 
                "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f",
                title, JOptionPane.QUESTION_MESSAGE);
        if (newName != null) {
            newName = newName.trim();
        }
        return newName;
    }

    /**
     * Stores the split pane state and then the shown task's state under the same properties and
     * part.
     */
    public void saveState(java.util.Properties prop, String part){
        super.saveState(prop, part);
        if (currentTask != null)
            currentTask.saveState(prop, part);
    }

    /**
     * Keeps the Properties reference and part, so task states written later by changeCurrentTask
     * land in this same object.
     */
    public void restoreState(java.util.Properties prop, String _part){
        super.restoreState(prop, _part);
        state = prop;
        part = _part;
    }

}
