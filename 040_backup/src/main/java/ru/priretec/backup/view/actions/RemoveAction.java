/*
 * Removes the selected element through the task holder only after the user confirms in a question
 * dialog. The caller supplies the tooltip, and the action starts disabled.
 */
package ru.priretec.backup.view.actions;

import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import ru.priretec.backup.view.ITaskHolder;

public class RemoveAction extends IconAction {

    private ITaskHolder acc;

    public RemoveAction(ITaskHolder acc, String toolTipText, String iconDir) {
        super("Удалить", // Текст кнопки
                toolTipText, // Текст всплавшей подсказки
                iconDir, "delete.gif"); // Изображение для кнопки
        this.setEnabled(false);
        this.acc = acc;
    }

    public void actionPerformed(ActionEvent evt) {
        int ret = JOptionPane.showConfirmDialog(acc.getParentComponent(),
                "Вы действительно хотите удалить выделенный элемент?",
                "Вопрос", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // The dialog offers OK and Cancel, and JOptionPane's OK_OPTION and YES_OPTION share the
        // value 0, so OK removes the element. Cancel or closing the dialog leaves everything
        // untouched.
        if (ret == JOptionPane.YES_OPTION) {
            acc.remove();
        }
    }
}
