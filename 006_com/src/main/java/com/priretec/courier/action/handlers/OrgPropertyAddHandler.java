/*
 * Lets the user pick an account module from a list of icons, then opens a dialog with an edit
 * panel for the document type named after that module with the suffix _ADDORG. The global
 * ShowAttributeTabs setting is off while the panel is built and shown, and is switched back on in
 * finally. Modules with no such type, and EGRUL, end with an information message instead of a
 * dialog.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class OrgPropertyAddHandler extends Handler {
    protected StateableHolder stateableHolder = new StateableHolder();

    public OrgPropertyAddHandler(IActionAccess acc) {
        super(acc);
    }

    @Override
    public void execute() {
        String moduleName = getModuleName();
        // Cancelling the choice exits before ShowAttributeTabs is touched, so nothing needs
        // restoring.
        if (moduleName == null) return;
        // For a module named X, the type looked up is X_ADDORG.
        String docTypeName = moduleName + "_ADDORG";
        String editFrameToolBar = "CommonEditFrameToolBar";
        Session.getSession().getConfig().setProperty("ShowAttributeTabs", "false");
        try {
            // EGRUL is sent through the same catch as an unknown type, so it gets the unsupported
            // message without any lookup.
            if (moduleName.equals("EGRUL")) throw new EUnknownDocType("");
            DocType docType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(docTypeName);
            try {
                showDialog(docTypeName, docType, "CommonEditFrameToolBar");
            } catch (Exception e) {
                MsgBox.showErrorMessage("Ошибка открытия формы: " + docType.getName(), e);
            }
        } catch (EUnknownDocType e) {
            JOptionPane.showMessageDialog(UITools.getComponentOwner(acc.getParentComponent()),
                    "Для выбранного модуля данный функционал не поддерживается",
                    "Внимание!",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        finally {
            Session.getSession().getConfig().setProperty("ShowAttributeTabs", "true");
        }
    }

    private void showDialog(String docTypeName, DocType docType, String editFrameToolBar) throws Exception {
        EditPanel editPanel = new EditPanel();
        editPanel.createPanel(docType, null, editFrameToolBar);
        editPanel.setDocContent(editPanel.getDocContent());
        OKCancelDlg jDialog = new OKCancelDlg(UITools.getComponentOwner(acc.getParentComponent()), "Добавление новой учетной записи", "com.priretec.ui.OKCancelDlg.helpID", HelpManager.getHelpBroker("HelpSet"));
        jDialog.getContentPane().add(editPanel);
        jDialog.setLocationRelativeTo(acc.getParentComponent());
        jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Window and panel state share the key DocEditFrame. plus the type name. OrgPropertyEdit
        // builds the same key for a module, so sizes and layout carry over between adding and
        // editing an account.
        jDialog.restoreState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
        editPanel.restoreState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
        jDialog.pack();
        jDialog.setVisible(true);
        // State is saved after setVisible returns and before dispose, so the next opening restores
        // what the user left.
        jDialog.saveState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
        editPanel.saveState(acc.getStateHolder(), "DocEditFrame." + docTypeName);
        jDialog.dispose();
    }

    private String getModuleName() {
        OrgLoaderService orgLoaderService = OrgLoaderService.getInstance();
        Map<ImageIcon, String> iconModuls = orgLoaderService.getIconModuls();
        JComboBox jComboBox = new JComboBox();
        Set<ImageIcon> icon = iconModuls.keySet();
        for (ImageIcon imageIcon : icon) {
            jComboBox.addItem(imageIcon);
        }
        Object[] options = { "ОК", "Отмена" };
        int secection = JOptionPane.showOptionDialog(UITools.getComponentOwner(acc.getParentComponent()), jComboBox, "Выбор типа учетной записи", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
        // Only the first option, ОК, gives index 0. Отмена, which is the default, or closing the
        // dialog gives another index and therefore null.
        if (secection == 0) {
            // The selected icon is the key back into the same map, giving the module name.
            return iconModuls.get(jComboBox.getSelectedItem());
        }
        return null;
    }
}
