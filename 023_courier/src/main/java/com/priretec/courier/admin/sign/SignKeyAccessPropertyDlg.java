/*
 * OK/Cancel dialog that edits one SignKeyAccess through a BeanPropertyPanel. Changes reach the
 * bean only when OK is pressed. If the bean then has no key, the edits are rolled back, an error
 * is shown and the dialog stays open. The panel's layout state is saved and restored under a
 * sub-key of the dialog's own state key.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SignKeyAccessPropertyDlg extends OKCancelDlg {

    static final String TITLE = "Свойства ключа подписи ";

    private SignKeyAccess keyAccess;

    private BeanPropertyPanel attribPanel;

    public SignKeyAccessPropertyDlg(Dialog parent, SignKeyAccess _keyAccess) throws Exception {
        super(parent, TITLE);
        this.keyAccess = _keyAccess;
        // The panel must be built before pack so the dialog is sized to its contents, and before
        // it is centred on the parent.
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public SignKeyAccessPropertyDlg(Frame parent, SignKeyAccess _keyAccess) throws Exception {
        super(parent, TITLE);
        this.keyAccess = _keyAccess;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception {
        Container cnt = getContentPane();
        cnt.add(createAttribPanel(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JComponent createAttribPanel() throws Exception {
        JPanel p = new JPanel(new BorderLayout());
        attribPanel = new BeanPropertyPanel(keyAccess);
        p.add(attribPanel, BorderLayout.CENTER);
        return p;
    }

    protected void close(int retStatus) {
        // Cancel and every other status close the dialog without applying anything, so the bean is
        // left untouched.
        if (retStatus == RET_OK) {
            try {
                attribPanel.applyChanges(keyAccess);
                // The key is checked only after applying, because the panel writes its values into
                // the bean first; rolling back restores the earlier values, and the return keeps
                // the dialog open.
                if (keyAccess.getKey() == null) {
                    JOptionPane.showMessageDialog(this, "Необходимо указать Ключ подписи!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    attribPanel.rollbackChanges(keyAccess);
                    return;
                }

            } catch (Exception e) {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                // Any failure while applying leaves the dialog open once the error message is
                // shown.
                return;
            }
        }
        super.close(retStatus);
    }

    public void restoreState(Properties prop, String part) {
        // The panel's state goes under part plus ".Attributes", so part "SignKeyAccess" reads
        // "SignKeyAccess.Attributes"; the null check covers calls made before the panel exists.
        if (attribPanel != null)
            attribPanel.restoreState(prop, part + ".Attributes");
        super.restoreState(prop, part);
    }

    public void saveState(Properties prop, String part) {
        if (attribPanel != null)
            attribPanel.saveState(prop, part + ".Attributes");
        super.saveState(prop, part);
    }
}
