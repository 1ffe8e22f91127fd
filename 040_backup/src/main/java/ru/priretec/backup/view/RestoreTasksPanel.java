package ru.priretec.backup.view;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import ru.priretec.backup.event.TaskCompleteEvent;
import ru.priretec.backup.event.TaskCompleteListener;
import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.utils.TaskListEmptyException;
import ru.priretec.backup.view.actions.RemoveAction;
import ru.priretec.backup.view.actions.RunAction;
import ru.priretec.backup.view.tree.TaskTreeModel;
import ru.priretec.backup.view.tree.TaskTreeView;

/**
 * Панель предназначена для хранения и восстановления данных в виде
 * двухпанельного дерева
 */
public class RestoreTasksPanel extends StateableSplitPane implements
		IReactionContent, ITaskHolder, TaskCompleteListener {
	/**
	 * Набор действий для дерева
	 */
	private ActionList actionList;
	/**
	 * Дерево вывода данных, выполнеиных заданий
	 */
	private TaskTreeView treeView;
	/**
	 * Панель параметров выбранного объекта данных
	 */
	private JPanel rightPanel;
	/**
	 * Действие выполнения задания
	 */
	private IconAction runAction;
	/**
	 * Действие удаления данных
	 */
	private IconAction removeAction;

	/**
	 * Список заданий для выполнения
	 */
	List taskList = new ArrayList();
	/**
	 * Текущее задание
	 */
	private AbstractFileTask currentTask;

	/**
	 * Конструктор объекта Панели
	 * 
	 * @param params
	 *            параметры задания
	 */
	public RestoreTasksPanel(Map params) throws Exception {
		// The tree of saved data goes on the left and the parameter panel of the selected entry on
		// the right.
		treeView = new TaskTreeView(new TaskTreeModel());
		treeView.setToolTipText("Сохраненные данные");
		setLeftComponent(new JScrollPane(treeView));

		rightPanel = new javax.swing.JPanel(new BorderLayout());
		rightPanel.setToolTipText("Параметры восстановления");
		setRightComponent(rightPanel);

		treeView.addMouseListener(new SelectionHandler());
		treeView.setSelectionRow(0);

		// The actions must exist before enableActions is called below, since it touches both of
		// them.
		runAction = new RunAction(this, params);
		removeAction = new RemoveAction(this, "Удалить сохраненные данные",
				"com/priretec/courier/image/");

		// Both actions stay disabled until a leaf of the tree is clicked.
		enableActions(false);
	}

	/**
	 * установка нового списка заданий. Происходит при выборе проекта
	 * 
	 * @param newList
	 *            новый список
	 */
	public void setTaskList(List newList) {
		((TaskTreeModel) treeView.getModel()).setData(newList);
		// After the data is replaced, the old selection is cleared and the first row is selected
		// again.
		treeView.clearSelection();
		treeView.setSelectionRow(0);
	}

	/**
	 * Включение/выключение действий
	 */
	private void enableActions(boolean value) {
		runAction.setEnabled(value);
		removeAction.setEnabled(value);
	}

	/**
	 * возвращает список действий для вызывающей формы
	 * 
	 * @return набор действий
	 */
	public ActionList getActionList() {
		if (actionList == null) {
			actionList = new ActionList();
			actionList.addAction(runAction);
			// The null entry sits between the run and remove actions. The list is built once and
			// the same object is returned on later calls.
			actionList.addAction(null);
			actionList.addAction(removeAction);
		}
		return actionList;
	}

	/**
	 * возвращает список заданий для выполнения
	 * 
	 * @return список из текущего задания
	 */
	public List getTaskList() throws Exception {
		// The same list object is reused and refilled on each call, so it holds at most the
		// current task. If no task is selected, TaskListEmptyException is thrown instead of
		// returning an empty list.
		taskList.clear();
		if (currentTask != null) {
			taskList.add(currentTask);
		}
		if (taskList.isEmpty()) {
			throw new TaskListEmptyException();
		}
		return taskList;
	}

	/**
	 * возвращает родительский компонент
	 * 
	 * @return родительский компонент
	 */
	public Component getParentComponent() {
		return this;
	}

	/**
	 * обрабатывает выбор элемента дерева
	 */
	class SelectionHandler extends MousePopupAdapter {
		public void mouseClicked(MouseEvent evt) {
			try {
				// The task is reset on every click, so an empty or non-leaf selection leaves no
				// current task.
				currentTask = null;
				TreeNode node = treeView.getSelectedNode();
				if (node != null) {
					// Only leaves, the saved copies, enable run and remove.
					enableActions(node.isLeaf());
					// The old configuration panel is removed before the new node is examined, so a
					// non-leaf selection shows an empty panel.
					rightPanel.removeAll();
					repaintRightPanel();

					if (node.isLeaf()) {
						// The parent's user object is the task, and the leaf's user object is a
						// file name under the task's destination directory. For example, the
						// directory /backup and the leaf a.zip give the source /backup/a.zip.
						currentTask = (AbstractFileTask) treeView
								.getUserObject(node.getParent());
						if (currentTask != null) {
							String source = new File(currentTask
									.getDestinationDir(), (String) treeView
									.getUserObject(node)).getAbsolutePath();
							currentTask.setSource(source);
							rightPanel.add(currentTask.getConfigurationPanel(),
									BorderLayout.CENTER);
							repaintRightPanel();
						}
					}
				}
			} catch (Exception ex) {
				// Errors are shown and logged here rather than thrown out of the mouse handler.
				Msg.message(Msg.ALERT, ex.toString());
				Msg.logStackTrace(ex);
			}
		}
	}

	/**
	 * перересовка правой панели
	 */
	private void repaintRightPanel() {
		// The panel is laid out again after its children change, otherwise the added or removed
		// panel would not appear.
		rightPanel.invalidate();
		rightPanel.validate();
		rightPanel.repaint();
	}

	/**
	 * обрабатывает завершение выполнения задания
	 */
	public void taskComplete(TaskCompleteEvent evt) {
		// The result is added to the tree under the class of the task that produced it.
		treeView.addTaskResult(evt.getSource().getClass(), evt.getFile());
	}

	/**
	 * обрабатывает удаление сохраненной копии данных
	 */
	public void remove() {
		TreeNode node = treeView.getSelectedNode();
		if (node != null && node.isLeaf()) {
			try {
				// The file path is built from the selected leaf and the task of its parent.
				AbstractFileTask task = (AbstractFileTask) treeView
						.getUserObject(node.getParent());
				java.io.File file = new java.io.File(task.getDestinationDir(),
						(String) treeView.getUserObject(node));
				if (!file.exists()) {
					throw new java.io.IOException("Файл " + file
							+ " не существует!");
				}
				// Hidden files and files that CFile reports as not deletable are refused with an
				// IOException.
				boolean possible = !file.isHidden()
						&& CFile.possibleToDelete(file);
				if (!possible) {
					throw new java.io.IOException("Невозможно удалить " + file
							+ "!\nВозможно файл занят другим приложением.");
				}
				if (!file.delete()) {
					throw new java.io.IOException("Невозможно удалить " + file
							+ "!");
				}
				((TaskTreeModel) treeView.getModel())
						.removeNodeFromParent((MutableTreeNode) node);
				enableActions(false);
				rightPanel.removeAll();
				repaintRightPanel();
			} catch (IOException ex) {
				// A failed check is shown as an error dialog and is not rethrown.
				javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(),
						"Предупреждение",
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// методы интерфейсов, не используемые этой панелью
	public void addSystemTask() {
	}

	public void addUserTask() {
	}

	public void addProject() {
	}

	public void save() throws Exception {
	}

	public void copy() throws Exception {
	}

	public void rename() throws Exception {
	}
}
