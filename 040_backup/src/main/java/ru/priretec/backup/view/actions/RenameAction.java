/*
 * Asks the task holder to rename the current project and shows any exception in an error box over
 * the holder's parent component. The action is bound to F6.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import ru.priretec.backup.view.ITaskHolder;

public class RenameAction extends IconAction {

    private ITaskHolder acc;

    public RenameAction(ITaskHolder _acc, String iconDir) {
        super("Переименовать...", "Переименовать проект", iconDir, "property.gif");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        // The action starts disabled until other code enables it.
        setEnabled(false);
        this.acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            acc.rename();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при переименовании проекта", ex);
        }
    }
}
