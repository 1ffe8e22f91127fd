/*
 * Runs the check group for the type of the document content being edited. It then shows either a
 * scrollable warning with the check resume or a confirmation that the data are correct.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Вызывает осуществление контроля (проверки) данных текущего редактируемого документа.
 */
public class OrgPropertyCheckAction extends Handler {

    /**
     * Создаёт новый экземпляр обработчика OrgPropertyCheckAction
     *
     * @param acc интерфейс получения доступа к объектам пользовательского интерфейса
     */
    public OrgPropertyCheckAction(IActionAccess acc) {
        super(acc);
    }

    /**
     * Выполняет обработчик, вызывается при активизации элемента управления
     */
    @Override
    public void execute() {
        try {
            // The cast needs an edit-action access; any exception here or in the checks is caught
            // below and shown as an error.
            DocContent docContent = ((IEditActionAccess) acc).getDocContent();
            ProcessResult result = CheckGroup.getCheckGroup(docContent.getType()).checkDoc(docContent);
            if (!result.isSuccess()) {
                // A failed check shows the resume text returned by the check result rather than a
                // generic message.
                showErrorMesage(result.getResume());
            } else {
                JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Данные верны", "Проверка данных", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage("Ошибка выполнения проверок", ex);
        }
    }

    /**
     * The resume goes into a text area inside a 400 by 200 scroll pane, so a long report stays
     * within a fixed-size dialog with a single ОК button.
     */
    public void showErrorMesage(String resume) {
        Object[] options = { "ОК" };
        JScrollPane jScrollPane = new JScrollPane(new JTextArea(resume));
        jScrollPane.setPreferredSize(new Dimension(400, 200));
        JOptionPane.showOptionDialog(UITools.getActiveWindow(), jScrollPane, "Внимание", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    }
}
