/*
 * Runs the task holder's selected tasks one after another inside a NoCancelButtonProgressDialog.
 * actionPerformed first fetches the task list and turns check failures, an empty selection or any
 * other error into a message dialog, then stops. Otherwise it builds a Frame- or Dialog-owned
 * progress dialog and hands it a TaskRunner. The runner reports every outcome in a single summary
 * dialog.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.priretec.backup.task.ITask;
import ru.priretec.backup.utils.CheckFailedException;
import ru.priretec.backup.utils.Log;
import ru.priretec.backup.utils.TaskListEmptyException;
import ru.priretec.backup.view.ITaskHolder;
import ru.priretec.backup.view.IViewDefaults;
import ru.priretec.backup.view.NoCancelButtonProgressDialog;

public class RunAction extends IconAction implements IViewDefaults {

    /**
     * Read by key: actionToolTip and actionIcon at construction, and dialogTitle and dialogInfo on
     * each run.
     */
    private Map params;
    private ITaskHolder taskHolder;

    public RunAction(ITaskHolder _taskHolder, Map _params) {
        super("Запуск", // Текст кнопки
                (String) _params.get("actionToolTip"), // Текст всплывающей подсказки
                "ru/priretec/backup/image/", (String) _params.get("actionIcon")); // Изображение
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
        this.taskHolder = _taskHolder;
        this.params = _params;
    }

    public void actionPerformed(ActionEvent evt) {
        List taskList = null;
        try {
            taskList = taskHolder.getTaskList();
        } catch (CheckFailedException ex) {
            JOptionPane.showMessageDialog(taskHolder.getParentComponent(),
                    ex.getMessage(),
                    "Ошибки", JOptionPane.ERROR_MESSAGE);
            // Each failure returns before any dialog or runner exists, so no task runs.
            return;
        } catch (TaskListEmptyException ex) {
            JOptionPane.showMessageDialog(taskHolder.getParentComponent(),
                    "Не выбраны задания для запуска!",
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(taskHolder.getParentComponent(),
                    "Во время проверки произошли ошибки!",
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
            Msg.logStackTrace(ex);
            return;
        }
        Window parentWindow = UITools.getComponentOwner(taskHolder.getParentComponent());
        String title = (String) params.get("dialogTitle");
        String infoDesc = (String) params.get("dialogInfo");
        // The owner must be a Frame or a Dialog; any other Window type makes the Dialog cast throw
        // ClassCastException.
        ProgressDialog dlg = parentWindow instanceof Frame ?
                new NoCancelButtonProgressDialog((Frame) parentWindow, title, infoDesc) :
                new NoCancelButtonProgressDialog((Dialog) parentWindow, title, infoDesc);
        TaskRunner runner = new TaskRunner(taskList);
        dlg.runWork(runner);
    }

    class TaskRunner implements IPIRunnable {

        private List taskList;

        TaskRunner(List _taskList) {
            this.taskList = _taskList;
        }

        /**
         * Executes tasks for the progress dialog and uses pi both to report progress and
         * cancellation and as the parent of its result dialogs.
         */
        public void run(IProgressIndicator pi) {
            StringBuffer result = new StringBuffer("\nРезультат:\n");
            try {
                // This becomes true if any task's execute returns true. For example, false, true,
                // false ends as true, and the success line is prefixed.
                boolean res = false;
                for (Iterator it = taskList.iterator(); it.hasNext(); ) {
                    ITask iTask = (ITask) it.next();
                    pi.setProcessedInfo(iTask.toString());
                    res |= iTask.execute(pi);
                    result.append(iTask.getResultsDescription());
                    // Cancellation is checked only after a task returns, so the running task
                    // finishes and its description is kept. Cancelling during the second of three
                    // tasks shows two descriptions, skips the third and writes nothing to Log.
                    if (pi.isCancelled()) {
                        JOptionPane.showMessageDialog(pi.getParentComponent(),
                                result.insert(0, "Выполнение прервано пользователем!\n"),
                                "Предупреждение", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
                // When no task returned true, the summary appears without the success line.
                if (res) result.insert(0, "Выполнение успешно завершено!\n");
                JOptionPane.showMessageDialog(pi.getParentComponent(),
                        result,
                        "Информация", JOptionPane.INFORMATION_MESSAGE);
                Log.logMessage(result.toString());
            } catch (Exception ex) {
                // An exception ends the loop, and the summary keeps the descriptions of the
                // finished tasks plus the exception message.
                result.append(ex.getMessage());
                JOptionPane.showMessageDialog(pi.getParentComponent(),
                        result.insert(0, "Во время выполнения произошли ошибки!\n"),
                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                Msg.logStackTrace(ex);
            }
        }
    }
}
