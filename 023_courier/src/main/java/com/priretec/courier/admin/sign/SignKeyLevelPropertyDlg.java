/*
 * OK/Cancel dialog that edits one SignKeyLevel through a BeanPropertyPanel, built in the
 * constructor and placed above the button row. Pressing OK applies the panel's values to the bean
 * and closes only if the bean has both a key and a level. Otherwise the applied values are rolled
 * back, an error names the first missing field, and the dialog stays open. The panel's state is
 * kept under the dialog's state key plus ".Attributes".
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.doc.sign.SignKeyLevel;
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

public class SignKeyLevelPropertyDlg extends OKCancelDlg {

    static final String TITLE = "Свойства типа ключа подписи ";

    private SignKeyLevel keyLevel;

    private BeanPropertyPanel attribPanel;

    public SignKeyLevelPropertyDlg(Dialog parent, SignKeyLevel _keyLevel) throws Exception {
        super(parent, TITLE);
        this.keyLevel = _keyLevel;
        // Content is added before pack so the window fits the property panel and buttons, and the
        // centring uses that final size.
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public SignKeyLevelPropertyDlg(Frame parent, SignKeyLevel _keyLevel) throws Exception {
        super(parent, TITLE);
        this.keyLevel = _keyLevel;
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
        attribPanel = new BeanPropertyPanel(keyLevel);
        p.add(attribPanel, BorderLayout.CENTER);
        return p;
    }

    protected void close(int retStatus) {
        // Only OK applies changes; any other status closes straight away without writing to the
        // bean.
        if (retStatus == RET_OK) {
            try {
                attribPanel.applyChanges(keyLevel);
                // The key is tested before the level, so when both are empty only the key message
                // appears.
                if (keyLevel.getKey() == null) {
                    JOptionPane.showMessageDialog(this, "Необходимо указать Ключ подписи!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    attribPanel.rollbackChanges(keyLevel);
                    return;

                } else if (keyLevel.getLevel() == null) {
                    JOptionPane.showMessageDialog(this, "Необходимо указать Тип подписи!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    // The applied values are rolled back before returning, so the missing level is
                    // not left stored in the bean.
                    attribPanel.rollbackChanges(keyLevel);
                    return;
                }
            } catch (Exception e) {
                // An exception from applying is shown to the user, and the return skips
                // super.close, so the dialog remains open.
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                return;
            }
        }
        super.close(retStatus);
    }

    public void restoreState(Properties prop, String part) {
        // The panel is restored before the dialog's own state, and the null check skips it if the
        // panel was never created.
        if (attribPanel != null)
            attribPanel.restoreState(prop, part + ".Attributes");
        super.restoreState(prop, part);
    }

    public void saveState(Properties prop, String part) {
        // Saving mirrors restoring: the panel goes under part + ".Attributes", so part "LevelDlg"
        // gives "LevelDlg.Attributes", and then the dialog itself is saved under part.
        if (attribPanel != null)
            attribPanel.saveState(prop, part + ".Attributes");
        super.saveState(prop, part);
    }
}
