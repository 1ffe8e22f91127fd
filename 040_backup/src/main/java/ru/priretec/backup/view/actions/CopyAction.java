/*
 * Asks the task holder to copy the current project and shows any exception in an error box over
 * the holder's parent component. The action is bound to F5.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import ru.priretec.backup.view.ITaskHolder;

public class CopyAction extends IconAction {

    private ITaskHolder acc;

    public CopyAction(ITaskHolder _acc, String iconDir) {
        super("Копировать...", "Копировать проект", iconDir, "copy.gif");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        // The action starts disabled, so copying stays unavailable until other code enables it.
        setEnabled(false);
        this.acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            acc.copy();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при копировании проекта", ex);
        }
    }
}
