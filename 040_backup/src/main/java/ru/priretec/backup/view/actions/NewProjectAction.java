/*
 * Adds a new project through the task holder, first registering itself as the current action of
 * its MultiAction, and shows failures in an error box. Unlike most of its sibling actions, it is
 * enabled from construction, and it answers to Ctrl+N.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import ru.priretec.backup.view.ITaskHolder;

public class NewProjectAction extends IconAction {

    private ITaskHolder acc;
    private MultiAction parent;

    public NewProjectAction(MultiAction _parent, ITaskHolder _acc, String iconDir) {
        super("Проект", "Новый проект", iconDir, "new.gif");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        this.parent = _parent;
        this.acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        // This runs before addProject, so the current action is switched even when adding the
        // project then throws.
        parent.setCurrentAction(this);
        try {
            acc.addProject();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "Ошибка при создании нового проекта",
                    ex);
        }
    }
}
