package ru.priretec.backup.view.actions;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;

import ru.priretec.backup.view.ITaskHolder;

public class NewUserTaskAction extends IconAction {

    private ITaskHolder acc;
    private MultiAction parent;

    /**
     * No accelerator is set, so this action can be triggered only from its button or menu item.
     */
    public NewUserTaskAction(MultiAction _parent, ITaskHolder _acc, String iconDir) {
        super("Пользовательское задание", // Текст кнопки
                "Добавить новое задание для работы с каталогом пользователя", // Текст всплавшей подсказки
                iconDir, "new.gif"); // Изображение для кнопки
        // Created disabled. It cannot fire until something calls setEnabled(true).
        this.setEnabled(false);
        this.parent = _parent;
        this.acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        // Set as current in the parent before addUserTask, so a failure below leaves that
        // selection in place.
        parent.setCurrentAction(this);
        try {
            acc.addUserTask();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "Ошибка при создании нового задания",
                    ex);
        }
    }
}
