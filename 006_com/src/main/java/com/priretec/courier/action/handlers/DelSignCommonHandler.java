/*
 * Deletes the electronic signature from the current document or from multi-selected documents,
 * once their folder allows it. checkFolder reloads the document by DBID and accepts only the
 * "Draft" folder type, or also "ToSign" unless the current organisation's system name is "UDC".
 * execute then builds a DeleteSignTask in single or multi mode and attaches a
 * ProcessResultCollector. It runs the task in a progress dialog and shows the results only when
 * errors were collected. Any Throwable is shown as an error message.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Выполняет удаление ЭЦП.
 */
public class DelSignCommonHandler extends Handler {
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and is passed to DeleteSignTask as is.
     */
    private SignKey key;

    public DelSignCommonHandler(IActionAccess acc, Object obj) {
        super(acc);
        key = (SignKey) obj;
    }

    public DelSignCommonHandler(IActionAccess acc) {
        super(acc);
    }

    /**
     * Проверить папку документа на возможность удаления подписи в ней.
     *
     * @return true - удаление возможно
     */
    private boolean checkFolder() throws Exception {        
        //получаем документ из базы
        Doc doc = null;
        // Multi mode requires both a multi-doc access and more than one selected document;
        // otherwise the access is cast to IDocActionAccess.
        if ((this.acc instanceof IMultiDocActionAccess) &&                
                (((IMultiDocActionAccess) this.acc).isMultiSelectedDocs())) {

            //это мульти-действие, проверяем первый документ в списке
            doc = ((IMultiDocActionAccess) this.acc).getSelectedDocs() == null ? null
                  : CommonUtils.getDocById(((Doc) ((IMultiDocActionAccess) this.acc).getSelectedDocs().get(0)).getDBID());
        } else {
            // Reloading by DBID makes the check use the folder stored in the database, not the one
            // held in memory.
            doc = CommonUtils.getDocById(((IDocActionAccess) this.acc).getCurrentDoc().getDBID());
        }

        // A missing document refuses deletion without showing any message.
        if (doc == null) {
            return false;
        }

        //проверяем папку на возможность удаления подписи
        FolderType signFolderType = null;
        FolderType draftFolderType = null;
        try {
            // For "UDC", signFolderType stays null, so only "Draft" can match below; for a
            // document in "ToSign" there, the check fails and the error dialog is shown.
            if (Session.getSession().getCurrentOrg().getSystemName()
                    .equals("UDC")) {
                
                draftFolderType = Session.getCoreManager().getFolderManager()
                        .getFolderTypeBySystemName("Draft");
            } else {
                signFolderType = Session.getCoreManager().getFolderManager()
                        .getFolderTypeBySystemName("ToSign");

                draftFolderType = Session.getCoreManager().getFolderManager()
                    .getFolderTypeBySystemName("Draft");
            }
        } catch (SQLException ex) {
            String msg = "Ошибка при получении папки! " + ex.getMessage();
            JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
            Log.error(msg, ex);
            return false;
        }

        // Example: outside "UDC", a document in a "ToSign" folder matches the first type and
        // passes; one in any other folder except "Draft" fails both tests and is refused.
        if (!doc.getFolder().getType().equals(signFolderType)
                && !doc.getFolder().getType().equals(draftFolderType)) {

            JOptionPane.showMessageDialog(acc.getParentComponent(), "В папке \""
                    + doc.getFolder().getName() + "\" удаление подписи запрещено!",
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    public void execute() {
        try {
            if (!checkFolder()) {
                return;
            }
            
            Window owner = UITools.getComponentOwner(acc.getParentComponent());

            ProgressDialog dialog = new ProgressDialog(owner,
                    Messages.getString("DelSignHandler.DLG_TITLE"), "Операция");
            // The dialog is handed to the task as its StateableJDlg.
            DeleteSignTask delSignTask = createDelSignTask(dialog);

            ProcessResultCollector resCollector = new ProcessResultCollector(Messages
                    .getString("DelSignHandler.ERR_TITLE"));
            // The listener is added before runWork so every error the task reports is collected.
            delSignTask.addProcessListener(resCollector);

            dialog.runWork(delSignTask);

            // A successful run shows nothing.
            if (resCollector.hasErrors()) {
                resCollector.showResults(acc);
            }
        } catch (Throwable ex) {            
            MsgBox.showErrorMessage(acc.getParentComponent(), Messages
                    .getString("DelSignHandler.ERR_TITLE"), ex);
        }
    }

    private DeleteSignTask createDelSignTask(StateableJDlg dlg) {
        DeleteSignTask res = null;
        // Uses the same multi-selection test as checkFolder, so the task runs in the mode that was
        // checked.
        if (isMulti()) {
            res = new DeleteSignTask(dlg, key, (IMultiDocActionAccess) acc);
        } else {
            res = new DeleteSignTask(dlg, key, (IDocActionAccess) acc);
        }
        return res;
    }

    private boolean isMulti() {
        boolean res = false;
        if (acc instanceof IMultiDocActionAccess) {
            res = ((IMultiDocActionAccess) acc).isMultiSelectedDocs();
        }
        return res;
    }
}
