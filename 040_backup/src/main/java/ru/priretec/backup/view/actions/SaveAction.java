/*
 * Saves the project through the task holder, showing a CheckFailedException as its bare message in
 * an error dialog and any other exception in an error box that includes the exception. The action
 * starts disabled and is bound to Ctrl+S.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.priretec.backup.utils.CheckFailedException;
import ru.priretec.backup.view.ITaskHolder;

public class SaveAction extends IconAction {

    private ITaskHolder taskHolder;

    public SaveAction(ITaskHolder _acc, String iconDir) {
        super("Сохранить...", "Сохранить проект", iconDir, "save.gif");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        this.setEnabled(false);
        this.taskHolder = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            taskHolder.save();
        } catch (CheckFailedException ex) {
            // Check failures show only their own message, without the generic save-error wording
            // used below.
            JOptionPane.showMessageDialog(taskHolder.getParentComponent(),
                    ex.getMessage(),
                    "Ошибки", JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            // Any other failure reaches MsgBox together with the exception object, not just its
            // text.
            MsgBox.showErrorMessage(taskHolder.getParentComponent(), "Ошибка при сохранении проекта", ex);
        }
    }
}
