/*
 * Opens an account settings dialog for the current organisation. Its module name plus _ADDORG
 * selects the document type, and a fill group named New loads values into the edit panel. Window
 * and panel state are restored before the dialog is shown and saved after it closes. If the module
 * or type cannot be found, the user gets an information message and nothing else happens.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class OrgPropertyEdit extends Handler {
    protected StateableHolder stateableHolder = new StateableHolder();

    public OrgPropertyEdit(IActionAccess acc) {
        super(acc);
    }

    @Override
    public void execute() {
        OrgLoaderService orgLoaderService = OrgLoaderService.getInstance();
        String moduleName = orgLoaderService.getModuleName(Session.getSession().getCurrentOrg());
        String docTypeName = moduleName + "_ADDORG";
        DocType docType = null;
        String editFrameToolBar = "CommonEditFrameToolBar";
        try {
            // Any lookup failure leaves docType null, which the next check turns into the
            // unsupported message.
            docType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(docTypeName);
        } catch (Exception e) {/* NOP */}
        // This return comes before ShowAttributeTabs is changed, and the finally below covers only
        // the second try, so there is nothing to restore here.
        if (moduleName == null || docType == null) {
            JOptionPane.showMessageDialog(UITools.getComponentOwner(acc.getParentComponent()),
                    "Для выбранного модуля данный функционал не поддерживается",
                    "Внимание!",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            Session.getSession().getConfig().setProperty("ShowAttributeTabs", "false");
            EditPanel editPanel = new EditPanel();
            editPanel.createPanel(docType, null, editFrameToolBar);
            editPanel.setDocContent(editPanel.getDocContent());
            OKCancelDlg jDialog = new OKCancelDlg(UITools.getComponentOwner(acc.getParentComponent()), "Настройка учетной записи");

            jDialog.getContentPane().add(editPanel);
            jDialog.setLocationRelativeTo(acc.getParentComponent());
            jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            try {
                // A fill failure is logged and reported, but the dialog still opens with whatever
                // the panel holds.
                FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(editPanel.getDocContent());
            } catch (Exception e) {
                String msg = "Ошибка загрузки настроек: " + e.getMessage();
                Log.error(msg, e);
                MsgBox.showErrorMessage(msg);
            }
            // The key DocEditFrame. plus the type name lets size and layout persist per module
            // between openings.
            jDialog.restoreState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
            editPanel.restoreState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
            jDialog.pack();
            jDialog.setVisible(true);
            // Saving follows the return from setVisible, so the state reflects the dialog as the
            // user closed it.
            jDialog.saveState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
            editPanel.saveState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
            jDialog.dispose();
        } catch (Exception e) {
            MsgBox.showErrorMessage("Ошибка открытия формы: " + docType.getName(), e);
        } finally {
            // Attribute tabs are switched back on once the dialog is done with, even if it failed.
            Session.getSession().getConfig().setProperty("ShowAttributeTabs", "true");
        }
    }
}
