/*
 * Marks incoming documents as returned. The user enters a reason and can ask to include check
 * results; each document is then given a new state with that reason, logged and moved to the
 * archive folder of its owning organization. The list run, the scheduler lock and the per-document
 * failure results come from DocListProcess.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.results.DocLog;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.sml.SMLManager;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class IncomeDocReject extends DocListProcess {
    private String comment;
    /**
     * Resolved once per instance from the Archive system name.
     */
    private FolderType archType = FolderType.getFolderTypeBySystemName("Archive");
    private SMLManager smlManager = SMLManager.getInstance();
    private boolean appendCheckResults;


    /**
     * Нехитрый конструктор.
     *
     * @throws Exception
     */
    public IncomeDocReject() throws Exception {
    }

    public List execute(IProgressIndicator pi, List docList) throws Exception {
        JCheckBox box = new JCheckBox("Включать результаты проверок");
        Object[] msg = new Object[]{
                "Введите причину возврата",
                box
        };
        comment = JOptionPane.showInputDialog(
                pi.getParentComponent(),
                msg,
                "Возврат документов",
                JOptionPane.QUESTION_MESSAGE);
        // Cancelling the dialog returns null and processes nothing. An empty reason shows an error
        // and also returns null.
        if (comment == null) {
            return null;
        } else if (comment.length() == 0) {
            JOptionPane.showMessageDialog(
                    pi.getParentComponent(),
                    "Вы не указали причину возврата",
                    "Ошибка",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        appendCheckResults = box.isSelected();
        return super.execute(pi, docList);
    }

    /**
     * comment is null only when this runs without the dialog above, and in that case the document
     * is skipped.
     */
    public boolean execute(Doc doc) throws Exception {
        if (comment == null) {
            return false;
        }
        StringBuffer res = new StringBuffer(comment);
        try {
            // This is a per-document scheduler lock on top of the list lock. If it throws
            // DocLockedException, the state change is skipped, but the log entry and the move to
            // the archive still happen.
            smlManager.lockDocument(doc);
            try {
                if (appendCheckResults) {
                    DocProcess docChecker = new CheckDoc();
                    try {
                        docChecker.execute(doc);
                    } catch (ECheckFailed ex) {
                        res.append("\n").append(ex.getMessage());
                    }
                }
                doc.setState(DocState.getDocStateByID(4), res.toString());
            } finally {
                smlManager.unlockDocument(doc, true);
            }
        } catch (DocLockedException e) {
            //block was not set up
        }
        DocLog.registerNewState(doc, res.toString());
        archive(doc);
        return true;
    }

    private void archive(Doc doc) throws Exception {
        LocalOrg org = doc.getOrgOwned();
        Folder archFolder = org.getRootFolder().getSubFolder(archType);
        new MoveDoc(archFolder, false).execute(doc);
    }

}
